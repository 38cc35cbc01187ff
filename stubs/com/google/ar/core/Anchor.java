package com.google.ar.core;

/** Stand-in for ARCore (not served as a usable jar): a fixed point in the world. */
public class Anchor {
    private final Pose pose;

    Anchor(Pose pose) {
        this.pose = pose;
    }

    /**
     * The pose stays fixed, whereas ARCore updates an anchor's pose as tracking refines.
     */
    public Pose getPose() {
        return pose;
    }
}
