package com.google.ar.core;

import android.opengl.Matrix;

/**
 * Stand-in for ARCore (not served as a usable jar): the device camera of one frame, looking along
 * its local -Z axis with a 60 degree vertical field of view.
 */
public class Camera {
    private final Pose pose;
    private final TrackingState trackingState;
    private final float aspect;

    Camera(Pose pose, TrackingState trackingState, float aspect) {
        this.pose = pose;
        this.trackingState = trackingState;
        this.aspect = aspect;
    }

    public Pose getPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        return trackingState;
    }

    public void getViewMatrix(float[] viewMatrix, int offset) {
        pose.inverse().toMatrix(viewMatrix, offset);
    }

    public void getProjectionMatrix(float[] dest, int offset, float near, float far) {
        // ARCore derives this from the camera's intrinsics; here only aspect, near and far vary.
        Matrix.perspectiveM(dest, offset, 60f, aspect, near, far);
    }
}
