package com.google.ar.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * Stand-in for ARCore (not served as a usable jar) and the device it runs on. The device starts at
 * the world origin; one horizontal floor lies FLOOR_DEPTH below it and is reported as tracked from
 * the PLANE_FOUND_AFTER-th update on. setDevicePose, which only a driver (a test or a try) calls,
 * moves and turns the device as a person points the phone.
 */
public class Session {
    public static final float FLOOR_DEPTH = 1.4f;
    static final int PLANE_FOUND_AFTER = 3;

    private final Plane floor = new Plane(new Pose(new float[]{0f, -FLOOR_DEPTH, 0f}, new float[]{0f, 0f, 0f, 1f}),
            Plane.Type.HORIZONTAL_UPWARD_FACING);
    private static Pose devicePose = new Pose(new float[3], new float[]{0f, 0f, 0f, 1f});
    private boolean resumed;
    private int updates;
    private float aspect = 1f;

    /**
     * The context is ignored and construction always succeeds, whereas ARCore's constructor throws
     * when ARCore is missing or unsupported.
     */
    public Session(Context context) {
    }

    public void resume() {
        resumed = true;
    }

    public void pause() {
        resumed = false;
    }

    public void setDisplayGeometry(int rotation, int widthPx, int heightPx) {
        if (heightPx > 0)
            aspect = (float) widthPx / heightPx;
    }

    /** Stand-in only: where the device is and where it points. */
    public static void setDevicePose(Pose pose) {
        devicePose = pose;
    }

    public Frame update() {
        // A paused session still returns a frame, with a PAUSED camera, where ARCore throws
        // SessionPausedException.
        if (resumed && ++updates >= PLANE_FOUND_AFTER)
            floor.trackingState = TrackingState.TRACKING;
        return new Frame(new Camera(devicePose, resumed ? TrackingState.TRACKING : TrackingState.PAUSED, aspect));
    }

    @SuppressWarnings("unchecked")
    public <T> Collection<T> getAllTrackables(Class<T> type) {
        if (type == Plane.class && floor.trackingState == TrackingState.TRACKING) {
            Collection<T> planes = new ArrayList<>();
            planes.add((T) floor);
            return planes;
        }
        return Collections.emptyList();
    }
}
