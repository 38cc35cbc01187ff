/*
 * Captures a width and height so that laying out the control with them can be deferred and run
 * later as a Runnable.
 */
package com.soltavan.plan.widget;

class PlanControlTask implements Runnable {
    final PlanControl control;
    final int width;
    final int height;

    PlanControlTask(PlanControl control, final int width, final int height) {
        this.control = control;
        this.width = width;
        this.height = height;
    }

    @Override
    public void run() {
        control.layoutControls(width, height);
    }
}
