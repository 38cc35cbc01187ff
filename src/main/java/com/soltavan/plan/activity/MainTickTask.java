/*
 * A timer task that, on each run, reloads the activity's app state, counts the notifier label's
 * duration down by one without going below zero, and increments tickCount.
 */
package com.soltavan.plan.activity;

import app.measure.LabelInfo;

import java.util.TimerTask;

class MainTickTask extends TimerTask {
    final MainActivity activity;

    MainTickTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.loadAppState();
        LabelInfo labelInfo = this.activity.app.notifier;
        if (labelInfo.duration > 0)
            labelInfo.duration -= 1;
        this.activity.tickCount += 1;
    }
}
