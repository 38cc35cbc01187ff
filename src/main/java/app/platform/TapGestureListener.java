package app.platform;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
    final TouchEventQueue touchHandler;

    TapGestureListener(TouchEventQueue touchHandler) {
        this.touchHandler=touchHandler;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        touchHandler.events.offer(e);
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }
}
