/*
 * Turns two back presses into finishing the activity: handleExit keeps the time of the last
 * unanswered press and finishes only when the next one comes less than 2000 ms later, on the
 * uptime clock, which wall-clock changes do not move.
 */
package app.scene;

import android.app.Activity;
import android.os.SystemClock;
import android.widget.Toast;

import com.soltavan.plan.R;

/**
 * Back on the plan list without a soft navigation bar: the first press shows a toast, and a second
 * press within two seconds finishes the activity.
 */
public class ExitHandler {
    private final Activity activity;
    private long lastPressTime = -1;

    public ExitHandler(Activity activity) {
        this.activity = activity;
    }

    public void handleExit() {
        long now = SystemClock.uptimeMillis();
        if (lastPressTime != -1 && now - lastPressTime < 2000) {
            activity.finish();
            return;
        }
        // A late press restarts the window, so presses at 0, 2500 and 3000 ms finish on the third.
        lastPressTime = now;
        Toast.makeText(activity, R.string.press_back_again, Toast.LENGTH_SHORT).show();
    }
}
