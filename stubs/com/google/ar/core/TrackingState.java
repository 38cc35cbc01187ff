package com.google.ar.core;

/** Stand-in for ARCore (not served as a usable jar): whether a trackable is being tracked. */
public enum TrackingState {
    TRACKING,
    PAUSED,
    STOPPED
}
