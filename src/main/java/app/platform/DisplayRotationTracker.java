/*
 * Keeps an ARCore session's display geometry in step with the screen. Display change callbacks and
 * setViewport only raise a flag, and applyDisplayGeometry sends the current rotation and viewport
 * size to the session once for each raised flag. The flag is cleared only there, so the session
 * sees no change until applyDisplayGeometry runs. startListening and stopListening add and remove
 * the display callbacks.
 */
package app.platform;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;
import android.view.WindowManager;

import com.google.ar.core.Session;

/** Tracks display rotation and updates AR session geometry during changes. */
public final class DisplayRotationTracker implements DisplayManager.DisplayListener {
    /**
     * Starts false, so no geometry is set until setViewport or a display change occurs.
     */
    private boolean rotationChanged = false;
    /**
     * Both sizes stay 0 until setViewport is called.
     */
    private int viewportHeight;
    private int viewportWidth;
    private final Context context;
    private final Display display;

    /**
     * Constructs the DisplayRotationTracker and provides required context.
     *
     * @param context the Android {@link Context}.
     */
    public DisplayRotationTracker(Context context) {
        this.context = context;
        // The default display is fetched once; its rotation is read again on every update.
        display = context.getSystemService(WindowManager.class).getDefaultDisplay();
    }

    /** Unregisters the display listener. */
    public void stopListening() {
        context
                .getSystemService(DisplayManager.class)
                .unregisterDisplayListener(this);
    }

    /** Registers the display listener. */
    public void startListening() {
        // A null handler delivers the display callbacks on the calling thread's looper.
        context
                .getSystemService(DisplayManager.class)
                .registerDisplayListener(this, /*handler=*/ null);
    }

    /**
     * Notes that the display has changed so that when the session resumes, we can set the target
     * display geometry with the correct values.
     */
    @Override
    public void onDisplayChanged(int displayId) {
        rotationChanged = true;
    }

    @Override
    public void onDisplayAdded(int displayId) {}

    @Override
    public void onDisplayRemoved(int displayId) {}

    /** Stores the viewport size and marks the display geometry for an update. */
    public void setViewport(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        rotationChanged = true;
    }

    /**
     * Updates the session display geometry if necessary.
     */
    public void applyDisplayGeometry(Session session) {
        if (rotationChanged) {
            // The rotation is read when the geometry is applied, so several changes between calls
            // collapse into one update that uses the latest values.
            session.setDisplayGeometry(display.getRotation(), viewportWidth, viewportHeight);
            rotationChanged = false;
        }
    }
}
