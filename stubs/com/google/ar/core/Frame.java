package com.google.ar.core;

/** Stand-in for ARCore (not served as a usable jar): what one session update saw. */
public class Frame {
    private final Camera camera;

    Frame(Camera camera) {
        this.camera = camera;
    }

    /**
     * Only the camera is kept; ARCore's Frame also offers hit tests and light estimates.
     */
    public Camera getCamera() {
        return camera;
    }
}
