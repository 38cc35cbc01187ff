/*
 * Drives the AR measuring screen from the project list through a floor outline, the wall height, a
 * door and a save by posing a device at the origin and tapping the centre of the screen. The tests
 * then check the state kept by app() and the JSON written for the plan. Every test starts in
 * startMeasuring, which opens the measuring activity from the list's new button and captures that
 * launch, so the list can later be handed its result. Each tap aims first, then touches, then
 * draws a frame. cameraState reads 1 while floor corners are placed, 2 once the outline closes and
 * 3 after done, and done and undo move it between these.
 */
package com.soltavan.plan;

import static com.soltavan.plan.PlanTestSupport.FLOOR_Y;
import static com.soltavan.plan.PlanTestSupport.ROOM;
import static com.soltavan.plan.PlanTestSupport.app;
import static com.soltavan.plan.PlanTestSupport.idle;
import static com.soltavan.plan.PlanTestSupport.startPastGate;
import static com.soltavan.plan.PlanTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.GridView;

import app.scene.Utils;
import app.ui.dialog.PlanView;

import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.soltavan.plan.activity.MainActivity;
import com.soltavan.plan.activity.ProjectActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The AR measuring screen, driven as a person points the phone and taps. */
@RunWith(RobolectricTestRunner.class)
public class MeasureScreenTest {
    /**
     * The project list that launched the measuring screen; the first test hands it the measuring
     * result at the end.
     */
    private ProjectActivity list;
    /**
     * The captured launch: its intent builds main, and the first test checks its request code is
     * 3.
     */
    private ShadowActivity.IntentForResult started;
    private MainActivity main;

    @Before
    public void startMeasuring() {
        // The device is aimed at the floor before the activity exists, so the first frames already
        // look at the floor.
        aim(0f, FLOOR_Y, -1f);
        list = startPastGate();
        list.findViewById(R.id.btn_new).performClick();
        started = shadowOf(list).getNextStartedActivityForResult();
        main = Robolectric.buildActivity(MainActivity.class, started.intent).setup().get();
        // A 1080 by 1920 surface puts its centre at 540, 960, the point every tap touches.
        main.onSurfaceChanged(null, 1080, 1920);
        // Three frames are drawn before any test; the first test then expects cameraState 1, a
        // tracked plane and some annotations.
        for (int i = 0; i < 3; i++)
            main.onDrawFrame(null);
    }

    /** Points the device, standing at the origin, at a world point. */
    private static void aim(float x, float y, float z) {
        // The direction is normalised first, so callers pass a nonzero point.
        float length = (float) Math.sqrt(x * x + y * y + z * z);
        float dx = x / length, dy = y / length, dz = z / length;
        // The rotation that turns the camera's -Z axis onto the direction.
        float[] q = {dy, -dx, 0f, 1f - dz};
        // For a unit direction d the rotation from u = (0,0,-1) is (u×d, 1 + u·d) normalised,
        // which is (dy, -dx, 0, 1 - dz); q[2] is always zero, so the norm skips it. Aiming
        // straight ahead at (0,0,-1) gives (0,0,0,2), norm 2, the identity; a point straight along
        // +Z would make all four zero.
        float norm = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[3] * q[3]);
        // The translation is zero, so only the rotation changes between aims.
        Session.setDevicePose(new Pose(new float[3], new float[]{q[0] / norm, q[1] / norm, 0f, q[3] / norm}));
    }

    /**
     * Touches the centre of the surface, where the aimed ray meets the world, then draws a frame
     * so the following assertions see the tap.
     */
    private void tapAt(float x, float y, float z) {
        aim(x, y, z);
        touch(main.arSurface, MotionEvent.ACTION_DOWN, 540, 960);
        touch(main.arSurface, MotionEvent.ACTION_UP, 540, 960);
        main.onDrawFrame(null);
    }

    /**
     * Clicks through the activity's own simulateButtonClick and draws a frame, as tapAt does.
     */
    private void press(int id) {
        main.simulateButtonClick(id);
        main.onDrawFrame(null);
    }

    /**
     * Taps every ROOM corner on the floor; the other tests expect this to leave five points and
     * cameraState 2.
     */
    private void measureFloor() {
        for (float[] corner : ROOM)
            tapAt(corner[0], FLOOR_Y, corner[1]);
    }

    @Test
    public void measuringARoomSavesAndOpensItsPlan() throws Exception {
        assertEquals(MainActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(3, started.requestCode);
        assertEquals(1, app().cameraState);
        assertNotNull(app().trackedPlane);
        assertFalse(app().annotations.isEmpty());

        tapAt(ROOM[0][0], FLOOR_Y, ROOM[0][1]);
        // Aiming 2 units past the first corner, without tapping, moves the live edge, whose label
        // reads 200.0: a world unit shows as 100.
        aim(ROOM[0][0] + 2f, FLOOR_Y, ROOM[0][1]);
        main.onDrawFrame(null);
        assertEquals("200.0", app().selectedAnchor.lengthText());
        for (int i = 1; i < ROOM.length; i++)
            tapAt(ROOM[i][0], FLOOR_Y, ROOM[i][1]);
        // The remaining corners close the outline: cameraState becomes 2 and the floor holds five
        // points.
        assertEquals(2, app().cameraState);
        assertEquals(5, app().getFirstMeasure().countPoints());
        assertFalse(app().getFirstMeasure().boundingBox.isEmpty());

        // Looking up to height 2.5 on the plane z = -1.5 picks wall 0 and sets wallHeight to 2.5;
        // done then moves on to cameraState 3.
        aim(0f, FLOOR_Y + 2.5f, -1.5f);
        main.onDrawFrame(null);
        assertEquals(0, app().targetIndex);
        assertEquals(2.5f, app().wallHeight, 1e-3f);
        assertEquals(5, app().scratch.countPoints());
        press(R.id.btn_done);
        assertEquals(3, app().cameraState);

        // The door is chosen through the views this panel pushes: grid item 1 and the interior
        // kind, saved below as door type 1 and interior true; once chosen, the pushed views are
        // gone.
        main.findViewById(R.id.btn_new_door).performClick();
        main.findViewById(R.id.textview_item_door).performClick();
        GridView items = main.findViewById(R.id.listview);
        items.performItemClick(items.getAdapter().getView(1, null, items), 1, 1);
        main.findViewById(R.id.textview_interior_door).performClick();
        idle(200);
        assertEquals(0, main.getStackSize());
        assertTrue(app().dirtyFlag);

        // Two taps on the wall place opposite door corners: after the first a corner stays
        // selected, after the second the door becomes the second measure. The tap x values, -1.0
        // and -0.1, are 0.9 apart, as the saved offsets 1.0 and 1.9 are, and their heights give
        // 2.0 and 0.
        tapAt(-1.0f, FLOOR_Y + 2.0f, -1.5f);
        assertNotNull(app().selected);
        tapAt(-0.1f, FLOOR_Y + 0.001f, -1.5f);
        assertNull(app().selected);
        assertEquals(2, app().measures.size());
        // Done at cameraState 3 saves the plan and finishes with RESULT_OK.
        press(R.id.btn_done);
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());

        File data = new File(Utils.getDataFilePath("Plan 1"));
        JSONObject plan = new JSONObject(new String(Files.readAllBytes(data.toPath())));
        assertEquals(2.5, plan.getDouble("JSON_WALL_HEIGHT"), 1e-3);
        JSONArray measures = plan.getJSONArray("JSON_MEASURE_ARRAY");
        JSONArray floor = measures.getJSONObject(0).getJSONArray("JSON_MEASURE_ANCHOR_ARRAY");
        assertEquals(5, floor.length());
        assertEquals(2.0, floor.getJSONObject(1).getDouble("JSON_ANCHOR_X"), 1e-3);
        assertEquals(1.5, floor.getJSONObject(2).getDouble("JSON_ANCHOR_Z"), 1e-3);
        JSONObject door = measures.getJSONObject(1);
        assertEquals(13, door.getInt("JSON_MEASURE_TYPE"));
        assertEquals(1, door.getInt("JSON_MEASURE_DOOR_TYPE"));
        assertEquals(0, door.getInt("JSON_MEASURE_BASE_WALL_INDEX"));
        assertTrue(door.getBoolean("JSON_MEASURE_IS_INTERIOR_DOOR"));
        JSONArray corners = door.getJSONArray("JSON_MEASURE_ANCHOR_ARRAY");
        assertEquals(5, corners.length());
        // Corners run top left, top right, bottom right, bottom left and back to the first, as
        // offsets along wall 0 and heights above the floor; the 2e-3 tolerance covers the 0.001
        // the lower tap sits above the floor.
        float[][] expected = {{1.0f, 2.0f}, {1.9f, 2.0f}, {1.9f, 0f}, {1.0f, 0f}, {1.0f, 2.0f}};
        for (int i = 0; i < 5; i++) {
            assertEquals(expected[i][0], corners.getJSONObject(i).getDouble("JSON_ANCHOR_OFFSET_DIR"), 2e-3);
            assertEquals(expected[i][1], corners.getJSONObject(i).getDouble("JSON_ANCHOR_OFFSET_Y"), 2e-3);
        }

        // Handing the result to the list opens the new plan's view and leaves a thumbnail beside
        // its data file.
        shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertEquals("Plan 1", ((PlanView) list.viewStack.peek()).project.getName());
        assertTrue(new File(Utils.getPngPath("Plan 1")).exists());
    }

    @Test
    public void aCrossingEdgeIsRefused() {
        // The first three taps make two edges. The fourth, from (2, 1.5) to (0, -3), would cross z
        // = -1.5 at x ≈ 0.67, inside the first edge from -2 to 2, so it is refused and the tip is
        // shown.
        tapAt(-2f, FLOOR_Y, -1.5f);
        tapAt(2f, FLOOR_Y, -1.5f);
        tapAt(2f, FLOOR_Y, 1.5f);
        tapAt(0f, FLOOR_Y, -3f);
        assertEquals(3, app().getFirstMeasure().countPoints());
        assertEquals(main.getString(R.string.tip_edges_cross), app().notifier.label);
    }

    @Test
    public void undoRemovesThePointOrStepsBack() {
        measureFloor();
        // From a closed outline, undo reopens it by removing the closing point; a second undo
        // removes a corner.
        press(R.id.btn_undo);
        assertEquals(1, app().cameraState);
        assertEquals(4, app().getFirstMeasure().countPoints());
        press(R.id.btn_undo);
        assertEquals(3, app().getFirstMeasure().countPoints());
        // Two taps at the remaining corners close the outline again.
        tapAt(-2f, FLOOR_Y, 1.5f);
        tapAt(-2f, FLOOR_Y, -1.5f);
        assertEquals(2, app().cameraState);
        aim(0f, FLOOR_Y + 2.5f, -1.5f);
        press(R.id.btn_done);
        // Undo after done returns from cameraState 3 to 2.
        press(R.id.btn_undo);
        assertEquals(2, app().cameraState);
    }

    @Test
    public void aFailedSaveStaysOnTheScreenAndSaysSo() throws Exception {
        measureFloor();
        aim(0f, FLOOR_Y + 2.5f, -1.5f);
        // This first done leaves the wall height step; the second one saves.
        press(R.id.btn_done);
        // A file where the data folder should be, so the plan can't be written.
        File data = new File(Utils.getDataDir());
        // File.delete only removes an empty folder, so this relies on the data folder being empty
        // at this point.
        assertTrue(data.delete() && data.createNewFile());
        press(R.id.btn_done);
        idle(100);
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.error_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backLeavesWithoutAPlan() {
        measureFloor();
        // The door panel adds one view to the stack, which the first back only pops.
        main.findViewById(R.id.btn_new_door).performClick();
        assertEquals(1, main.getStackSize());
        main.onBackPressed();
        assertEquals(0, main.getStackSize());
        assertFalse(main.isFinishing());
        // The second back finishes with RESULT_CANCELED, and nothing has been written to the data
        // folder.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(main).getResultCode());
        assertEquals(0, new File(Utils.getDataDir()).list().length);
    }
}
