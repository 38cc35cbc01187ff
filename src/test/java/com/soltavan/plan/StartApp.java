/*
 * Runs as a single JUnit test under Robolectric with native graphics, so drawing the decor view
 * yields real pixels. It grants permissions and writes one plan, then builds ProjectActivity and
 * idles the main looper. It captures the gate, clicks Continue, idles again and captures the list.
 */
package com.soltavan.plan;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.soltavan.plan.activity.ProjectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): launches the launcher activity under Robolectric, the app's host
 * here, and writes PNGs of its screen: target/start.png with the purchase gate it opens with, and
 * target/start-list.png with the plan list (one example plan) after Continue. Not part of the test
 * run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        PlanTestSupport.grantPermissions();
        // Written before the activity is built, so the plan file exists from the activity's first
        // lifecycle call.
        PlanTestSupport.writeRoomPlan("Example room");
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        writeScreen(activity, "target/start.png");
        activity.findViewById(R.id.btn_continue).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
        writeScreen(activity, "target/start-list.png");
    }

    private static void writeScreen(ProjectActivity activity, String path) throws Exception {
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. The qualifiers set a 411 x 891 dp
        // screen at xxhdpi's scale of 3, which is 1233 x 2673 pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File(path);
        // The path is relative to the working directory, and the stream throws if the target
        // folder is missing. PNG is lossless, so the quality of 100 is ignored.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Plan started: " + activity.getClass().getName() + ", screen written to " + png.getAbsolutePath());
    }
}
