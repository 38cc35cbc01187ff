/*
 * Opens a stored room plan from the project list and works the plan screen as a user would. The
 * tests cover the mode and layer buttons, swipes, drags and pinches, the 3D walls, saving,
 * sharing, deleting, renaming and a broken file. Each test writes plan files through
 * PlanTestSupport, starts the list, clicks a row, then reads app() state, view fields or files.
 * Saving and sharing end asynchronously with their end posted to the main looper, so waitFor
 * sleeps and idles until a condition holds. The config fixes a 411 by 891 dp screen at xxhdpi,
 * three pixels per dp, with native graphics so drawn bitmaps can be read back by pixel.
 */
package com.soltavan.plan;

import static com.soltavan.plan.PlanTestSupport.app;
import static com.soltavan.plan.PlanTestSupport.clickRow;
import static com.soltavan.plan.PlanTestSupport.idle;
import static com.soltavan.plan.PlanTestSupport.list;
import static com.soltavan.plan.PlanTestSupport.opening;
import static com.soltavan.plan.PlanTestSupport.startPastGate;
import static com.soltavan.plan.PlanTestSupport.touch;
import static com.soltavan.plan.PlanTestSupport.touch2;
import static com.soltavan.plan.PlanTestSupport.writeRoomPlan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ImageView;

import app.scene.Utils;
import app.ui.dialog.PlanView;

import com.soltavan.plan.activity.EditTitleActivity;
import com.soltavan.plan.activity.ProjectActivity;
import com.soltavan.plan.widget.PlanControl;
import com.soltavan.plan.widget.PlanGLView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The plan screen: open, modes and layers, 3D, save, share, delete and rename. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = PlanScreenTest.ScanningMediaScanner.class)
public class PlanScreenTest {

    /** The media scanner of the host: it reports each scanned file back with its uri. */
    @Implements(MediaScannerConnection.class)
    public static class ScanningMediaScanner {
        /**
         * Replaces the static scanFile: only the first path is reported, with a file uri built
         * from it, and the report is posted, so it arrives on a later turn of the main looper
         * rather than inside the call.
         */
        @Implementation
        protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                       MediaScannerConnection.OnScanCompletedListener callback) {
            new Handler(Looper.getMainLooper()).post(() ->
                    callback.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0]))));
        }
    }

    /**
     * Writes a plan named Room with the given openings and opens it from the list's first row, so
     * tests that add another plan must make Room sort first.
     */
    private ProjectActivity openRoom(JSONObject... openings) throws Exception {
        writeRoomPlan("Room", openings);
        ProjectActivity activity = startPastGate();
        clickRow(activity, 0);
        return activity;
    }

    private static PlanControl control(Activity activity) {
        return activity.findViewById(R.id.view_control);
    }

    private static void click(Activity activity, int id) {
        // idle(100) follows every click, so the caller's checks come after the work the click
        // posts.
        activity.findViewById(id).performClick();
        idle(100);
    }

    /** Waits for the work of the saving thread, whose end is posted to the main looper. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // The condition is checked once before any wait, so finished work costs no sleep; after
        // that, up to 300 rounds of a 100 ms sleep and idle(10) give about 30 seconds before the
        // assertion fails.
        boolean finished = done.getAsBoolean();
        for (int i = 0; i < 300 && !finished; i++) {
            Thread.sleep(100);
            idle(10);
            finished = done.getAsBoolean();
        }
        assertTrue(finished);
    }

    private static boolean toastIs(Activity activity, int id) {
        // The latest toast must carry exactly the resource's text; with no toast yet the
        // comparison is false.
        return activity.getString(id).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openShowsTheFloorPlanWithItsDimensions() throws Exception {
        ProjectActivity activity = openRoom();
        PlanView planView = (PlanView) activity.viewStack.peek();
        assertEquals(R.id.view_plan, planView.getId());
        assertEquals("Room", planView.project.getName());
        assertEquals(2, app().measures.size());
        assertEquals(5, app().getFirstMeasure().getWallCount());
        // The total wall length is 14, and the outline holds 13 points.
        assertEquals(14f, app().getTotalLength(), 1e-4f);
        assertEquals(13, app().getOutline().countPoints());
        // A freshly opened plan starts at pitch -45 in mode 0.
        assertEquals(-45f, app().pitch, 0f);
        assertEquals(0, control(activity).mode);

        // The plan image is 2048 pixels wide, so 1024, 1024 is its centre.
        Bitmap plan = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.view_image)).getDrawable()).getBitmap();
        assertEquals(2048, plan.getWidth());
        // The room is centred on the origin, which lands on the centre of the plan.
        assertEquals(activity.getColor(R.color.background_floor), plan.getPixel(1024, 1024));
        for (int id : new int[]{R.id.btn_back, R.id.btn_save, R.id.btn_share, R.id.btn_query_delete})
            assertNotNull(activity.findViewById(id));
    }

    @Test
    public void modesAndLayersFollowNextPrevAndSwipes() throws Exception {
        ProjectActivity activity = openRoom();
        PlanControl control = control(activity);
        PlanView planView = (PlanView) activity.viewStack.peek();
        // Prev starts disabled in mode 0. Five nexts step through mode 1 with layers 0 to 4, and
        // the sixth reaches mode 2, the GL view, where next is disabled.
        assertFalse(activity.findViewById(R.id.btn_prev).isEnabled());
        for (int layer = 0; layer < 5; layer++) {
            click(activity, R.id.btn_next);
            assertEquals(1, control.mode);
            assertEquals(layer, planView.layer);
        }
        click(activity, R.id.btn_next);
        assertEquals(2, control.mode);
        assertTrue(planView.isGlMode());
        assertFalse(activity.findViewById(R.id.btn_next).isEnabled());
        // Prev from mode 2 comes back to the last layer, 4.
        click(activity, R.id.btn_prev);
        assertEquals(1, control.mode);
        assertEquals(4, planView.layer);
        click(activity, R.id.btn_mode_floor);
        assertEquals(0, control.mode);

        // A swipe to the left is next, a swipe to the right is prev.
        float y = control.getHeight() / 2f;
        // A swipe from x 800 to 400 at mid height moves left, so it acts as next; the reverse acts
        // as prev.
        touch(control, MotionEvent.ACTION_DOWN, 800, y);
        touch(control, MotionEvent.ACTION_UP, 400, y);
        assertEquals(1, control.mode);
        touch(control, MotionEvent.ACTION_DOWN, 400, y);
        touch(control, MotionEvent.ACTION_UP, 800, y);
        assertEquals(0, control.mode);
    }

    @Test
    public void threeDimensionalViewBuildsTheWallsAndOrbitsOnDrag() throws Exception {
        ProjectActivity activity = openRoom();
        click(activity, R.id.btn_mode_3d);
        PlanGLView glView = activity.findViewById(R.id.view_gl);
        // onSurfaceCreated needs the host's EGL, which Robolectric lacks: its program step runs alone.
        glView.glScene.createProgram(activity);
        // A 1080 by 2000 surface sets the viewport before the frame that builds the vertices.
        glView.onSurfaceChanged(null, 1080, 2000);
        glView.onDrawFrame(null);

        float[] vertices = glView.glScene.vertices;
        // Each wall takes 30 floats, six vertices of x, y, z, u, v, so wall 1's block starts at
        // index 30. u runs along the walls in proportion to length, so 4 of the total 14 lie
        // before wall 1.
        assertEquals(4 * 6 * 5, vertices.length);
        // Wall 0's top start corner, at the top left of the overview; wall 1 starts at u = 4/14.
        assertArrayEquals(new float[]{-2f, 1.1f, -1.5f, 0f, 0f}, vertices, 0);
        assertArrayEquals(new float[]{2f, 1.1f, -1.5f, 4f / 14f, 0f}, vertices, 30);
        // At pitch -45 the eye is 20 from the centre and 20·sin 45 ≈ 14.14 above it.
        assertEquals(20f, eyeHeightAndDistance(glView)[1], 1e-3f);
        assertEquals(20f * (float) Math.sin(Math.toRadians(45)), eyeHeightAndDistance(glView)[0], 1e-3f);

        PlanControl control = control(activity);
        // One degree of drag is screenWidth / 360 pixels. Moving 10 steps right and 30 down tilts
        // pitch from -45 to -75 and sets offset to -10.
        float step = app().screenWidth / 360f;
        touch(control, MotionEvent.ACTION_DOWN, 500, 1000);
        touch(control, MotionEvent.ACTION_MOVE, 500 + 10 * step, 1000 + 30 * step);
        touch(control, MotionEvent.ACTION_UP, 500 + 10 * step, 1000 + 30 * step);
        assertEquals(-75f, app().pitch, 1e-3f);
        assertEquals(-10f, app().offset, 1e-3f);
        glView.onDrawFrame(null);
        // The next frame lifts the eye to 20·sin 75 ≈ 19.32, at the same distance.
        assertEquals(20f * (float) Math.sin(Math.toRadians(75)), eyeHeightAndDistance(glView)[0], 1e-3f);

        // Spreading two fingers four times apart comes four times closer, down to 0.5 at most.
        touch(control, MotionEvent.ACTION_DOWN, 450, 1000);
        // The pointer index sits in the action's upper bits, so this is the second finger going
        // down. Its value then goes from 100 to 400, a fourfold spread, so gridSize falls from 20
        // to 5; a spread of a thousand times would pass 0.5, where gridSize is held.
        touch2(control, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        touch2(control, MotionEvent.ACTION_MOVE, 400);
        assertEquals(5f, app().gridSize, 1e-3f);
        touch2(control, MotionEvent.ACTION_MOVE, 100000);
        assertEquals(0.5f, app().gridSize, 0f);
        glView.onDrawFrame(null);
        // The frame moves the eye to the clamped distance of 0.5.
        assertEquals(0.5f, eyeHeightAndDistance(glView)[1], 1e-3f);
    }

    @Test
    public void pinchZoomsTheFloorPlanAndAPanStaysInside() throws Exception {
        ProjectActivity activity = openRoom();
        PlanControl control = control(activity);
        PlanView planView = (PlanView) activity.viewStack.peek();
        // The fitted scale, read from the control's matrix before any gesture.
        float fitted = control.getMatrixValue(android.graphics.Matrix.MSCALE_X);
        touch(control, MotionEvent.ACTION_DOWN, 450, 1000);
        touch2(control, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100);
        touch2(control, MotionEvent.ACTION_MOVE, 300);
        touch2(control, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300);
        // A threefold spread, 100 to 300, triples the control's scale, while the PlanView's own
        // scale keeps the fitted value.
        assertEquals(3 * fitted, control.getMatrixValue(android.graphics.Matrix.MSCALE_X), 1e-4f);
        assertEquals(planView.scale, fitted, 1e-4f);

        // A pan far to the right stops with the plan's left edge at the view's left edge.
        touch(control, MotionEvent.ACTION_DOWN, 100, 1000);
        // A move of 100000 pixels would push the plan far right, but the translation is held at 0.
        touch(control, MotionEvent.ACTION_MOVE, 100000, 1000);
        assertEquals(0f, control.getMatrixValue(android.graphics.Matrix.MTRANS_X), 1e-3f);
    }

    /**
     * Checks expected against actual from index from onward, each value within 1e-4.
     */
    private static void assertArrayEquals(float[] expected, float[] actual, int from) {
        for (int i = 0; i < expected.length; i++)
            assertEquals(expected[i], actual[from + i], 1e-4f);
    }

    /** The camera's height above the room's centre and its distance from it. */
    private static float[] eyeHeightAndDistance(PlanGLView glView) {
        // The inverse of the view matrix holds the eye's world position in its column-major
        // translation, elements 12 to 14. Adding 0.15 to y measures from the point 0.15 below the
        // origin: index 0 is that height and index 1 the straight distance.
        float[] inverse = new float[16];
        Matrix.invertM(inverse, 0, glView.glScene.viewMatrix, 0);
        float x = inverse[12], y = inverse[13] + 0.15f, z = inverse[14];
        return new float[]{y, (float) Math.sqrt(x * x + y * y + z * z)};
    }

    /** A canvas that keeps each text drawn on it and whether a line was drawn dashed. */
    private static class RecordingCanvas extends Canvas {
        /**
         * The overrides draw nothing, so the 1080 square bitmap stays blank. dashed becomes true
         * on the first line drawn with any path effect and never turns back.
         */
        final List<String> texts = new ArrayList<>();
        boolean dashed;

        RecordingCanvas() {
            super(Bitmap.createBitmap(1080, 1080, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            dashed |= paint.getPathEffect() != null;
        }
    }

    @Test
    public void wallViewChainsTheGapsBetweenOpeningsAndAPassageIsDashed() throws Exception {
        openRoom(opening(2, 2.2f, 2.6f, 0.2f, 0.8f), opening(7, 3.0f, 3.6f, 1.2f, 1.8f));
        // The whole plan is drawn first, and at least one of its lines must be dashed.
        RecordingCanvas plan = new RecordingCanvas();
        app().floorPlan.draw(plan, 0, null);
        assertTrue(plan.dashed);

        RecordingCanvas wall = new RecordingCanvas();
        // Step 1 draws a wall view into a fresh recorder, whose texts are compared in draw order,
        // the empty label included.
        app().floorPlan.drawStep(wall, 1, null);
        // Each label along a chain runs from the previous opening: along the top the door's 1.0 and
        // 0.9, then gaps of 0.3 and 0.4 before the windows; up the side the second row's 0.4 gap.
        assertEquals(Arrays.asList("2/5", "100.0", "90.0", "30.0", "40.0", "40.0", "60.0", "40.0", "400.0",
                "", "200.0", "50.0", "20.0", "60.0", "40.0", "60.0", "70.0", "250.0"), wall.texts);
    }

    @Test
    public void saveWritesAPhoto() throws Exception {
        ProjectActivity activity = openRoom();
        File photos = new File(Utils.getPhotoDir());
        click(activity, R.id.btn_save);
        // After the saved toast the photo folder holds one png, which is deleted so the 3D count
        // starts from zero.
        waitFor(() -> toastIs(activity, R.string.tip_saved));
        File[] saved = photos.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".png") && saved[0].length() > 0);
        saved[0].delete();

        // In 3D the save waits for the next GL frame.
        click(activity, R.id.btn_mode_3d);
        PlanGLView glView = activity.findViewById(R.id.view_gl);
        // Only the surface size is set here; the pending save writes nothing until a frame is
        // drawn.
        glView.onSurfaceChanged(null, 200, 300);
        click(activity, R.id.btn_save);
        assertEquals(0, photos.listFiles().length);
        glView.onDrawFrame(null);
        waitFor(() -> toastIs(activity, R.string.tip_saved));
        assertEquals(1, photos.listFiles().length);
    }

    @Test
    public void shareWritesTheImageAndOpensTheChooser() throws Exception {
        ProjectActivity activity = openRoom();
        click(activity, R.id.btn_share);
        File share = new File(Utils.getSharePath());
        // The launch is kept in an array because the lambda cannot assign a local, and each launch
        // is handed out once, so the first non-null poll must be stored.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        assertTrue(share.length() > 0);
        ShadowActivity.IntentForResult chooser = started[0];
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // The chooser uses request code 1002 and wraps the send intent, whose stream is the share
        // file's uri.
        assertEquals(1002, chooser.requestCode);
        Intent send = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(share), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // Returning RESULT_OK from the chooser removes the shared image.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null);
        assertFalse(share.exists());
    }

    @Test
    public void deleteAsksThenRemovesThePlanFilesAndRow() throws Exception {
        // A second plan dated long before, so Room sorts first for openRoom and Other is the row
        // left after the delete.
        writeRoomPlan("Other").setLastModified(1_000_000L);
        ProjectActivity activity = openRoom();
        File data = new File(Utils.getDataFilePath("Room"));
        File thumbnail = new File(Utils.getPngPath("Room"));
        // An empty thumbnail file, so that its removal can be checked.
        thumbnail.createNewFile();

        click(activity, R.id.btn_query_delete);
        // Cancelling keeps the data file and the open view.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(data.exists());
        assertEquals(1, activity.getStackSize());

        click(activity, R.id.btn_query_delete);
        // Confirming removes the data and thumbnail, closes the view and leaves only Other in the
        // list.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(200);
        assertFalse(data.exists());
        assertFalse(thumbnail.exists());
        assertEquals(0, activity.getStackSize());
        assertEquals(1, list(activity).getAdapter().getCount());
        assertEquals(activity.getString(R.string.tip_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameMovesTheDataAndThumbnailFiles() throws Exception {
        ProjectActivity activity = openRoom();
        new File(Utils.getPngPath("Room")).createNewFile();
        PlanControl control = control(activity);
        // A tap at y 20, near the control's top, opens the title editor with request code 4.
        touch(control, MotionEvent.ACTION_DOWN, 300, 20);
        touch(control, MotionEvent.ACTION_UP, 300, 20);
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, edit.requestCode);

        // The editor is built from the launch intent and shows the current name.
        EditTitleActivity editor = Robolectric.buildActivity(EditTitleActivity.class, edit.intent).setup().get();
        EditText name = editor.findViewById(R.id.edittext_name);
        assertEquals("Room", name.getText().toString());
        name.setText("Living room");
        editor.findViewById(R.id.btn_ok).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // Passing the editor's result back renames both the data file and the thumbnail, and the
        // open view takes the new name.
        shadowOf(activity).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertFalse(new File(Utils.getDataFilePath("Room")).exists());
        assertTrue(new File(Utils.getDataFilePath("Living room")).exists());
        assertTrue(new File(Utils.getPngPath("Living room")).exists());
        assertEquals("Living room", ((PlanView) activity.viewStack.peek()).project.getName());

        // An empty name gives no result.
        EditTitleActivity empty = Robolectric.buildActivity(EditTitleActivity.class, edit.intent).setup().get();
        ((EditText) empty.findViewById(R.id.edittext_name)).setText("  ");
        // Spaces alone count as empty, so OK ends with RESULT_CANCELED.
        empty.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    @Test
    public void brokenFileShowsAnErrorAndOpensNothing() throws Exception {
        // Data that is not a plan makes opening fail: a toast is shown and no view is pushed.
        PlanTestSupport.write("Broken", "not a plan");
        ProjectActivity activity = startPastGate();
        clickRow(activity, 0);
        assertEquals(0, activity.getStackSize());
        assertEquals(activity.getString(R.string.error_invalid_data_file), ShadowToast.getTextOfLatestToast());
    }
}
