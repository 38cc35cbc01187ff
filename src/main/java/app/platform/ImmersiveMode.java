/*
 * Hides the status and navigation bars of an activity window using sticky immersive flags, and
 * lets content lay out beneath them.
 */
package app.platform;

import android.app.Activity;
import android.view.View;

public final class ImmersiveMode {
    public static void setImmersive(Activity activity,boolean immersive) {
        // Passing false changes nothing, so any flags set earlier stay in force.
        if (immersive) {
            activity.getWindow()
                    .getDecorView()
                    .setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
    }
}
