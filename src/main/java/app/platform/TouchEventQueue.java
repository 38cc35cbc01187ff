/*
 * Turns raw touches on a view into a queue of single-tap events. onTouch feeds a GestureDetector
 * whose listener enqueues copies of the taps, and a consumer drains them with pollEvent.
 */
package app.platform;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public final class TouchEventQueue implements View.OnTouchListener {
    /**
     * Holds at most 16 taps; the thread-safe queue lets another thread poll while touches keep
     * arriving.
     */
    final BlockingQueue<MotionEvent> events = new ArrayBlockingQueue<>(16);
    private final GestureDetector gestureDetector;

    public TouchEventQueue(Context context) {
        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
    }

    public MotionEvent pollEvent(){
        // Returns null at once when no tap is waiting.
        return this.events.poll();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void clearEvents() {
        events.clear();
    }
}
