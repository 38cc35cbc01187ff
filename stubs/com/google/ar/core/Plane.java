package com.google.ar.core;

/** Stand-in for ARCore (not served as a usable jar): a detected flat surface. */
public class Plane {
    public enum Type {
        HORIZONTAL_UPWARD_FACING,
        HORIZONTAL_DOWNWARD_FACING,
        VERTICAL
    }

    /**
     * Unlike ARCore's Plane, no extent or polygon is kept, so this floor has no bounds.
     */
    private final Pose centerPose;
    private final Type type;
    TrackingState trackingState = TrackingState.PAUSED;

    Plane(Pose centerPose, Type type) {
        this.centerPose = centerPose;
        this.type = type;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public Type getType() {
        return type;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }
}
