/*
 * Gesture callbacks that copy each single tap into the TouchEventQueue's bounded queue.
 */
package app.platform;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchEventQueue touchHandler;

    TapGestureListener(TouchEventQueue touchHandler) {
        this.touchHandler=touchHandler;
    }

    /**
     * offer never blocks; when 16 events are already pending, the tap is dropped.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A copy, since the framework recycles e once the touch has been dispatched.
        touchHandler.events.offer(MotionEvent.obtain(e));
        return true;
    }

    /**
     * Returning true claims the down event, so the view keeps delivering the rest of the gesture
     * to the detector.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
