/*
 * Helpers that start the project list under Robolectric, drive it with clicks and touch events,
 * and write room plans as JSON files at the paths Utils.getDataFilePath gives. The helpers advance
 * simulated time only through idle, which runs the main looper's due tasks, so each step that
 * posts UI work is followed by an idle. writeRoomPlan builds its measures with measure and point:
 * first the floor outline from ROOM, then a fixed door, then any openings made by opening. ROOM
 * and FLOOR_Y set the coordinates that all of these share. touch and touch2 build a MotionEvent,
 * dispatch it to a view and recycle it.
 */
package com.soltavan.plan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import app.scene.Utils;

import com.soltavan.plan.activity.ProjectActivity;
import com.soltavan.plan.app.App;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.concurrent.TimeUnit;

/** Starts the app as its launcher does, passes the purchase gate with Continue, and writes plans. */
public final class PlanTestSupport {
    /** The floor of the 4 m x 3 m test room, y -1.4, closed by repeating its first corner. */
    public static final float[][] ROOM = {{-2f, -1.5f}, {2f, -1.5f}, {2f, 1.5f}, {-2f, 1.5f}, {-2f, -1.5f}};
    /**
     * Equals -Session.FLOOR_DEPTH, the height of the ARCore Session's floor plane, so the written
     * room sits on that floor. Opening heights are measured up from here.
     */
    public static final float FLOOR_Y = -1.4f;

    private PlanTestSupport() {
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs each posted task that falls due in
        // that span, so delayed UI work happens without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    public static void grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The list screen behind the gate: the purchase view is shown, Continue waits and closes it. */
    public static ProjectActivity startPastGate() {
        grantPermissions();
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        idle(200);
        // The idle above lets posted start-up work run before the click. The idle below lets the
        // wait that Continue starts run out, so the gate is closed when this returns.
        activity.findViewById(R.id.btn_continue).performClick();
        idle(3100);
        return activity;
    }

    public static ListView list(ProjectActivity activity) {
        return activity.findViewById(R.id.listview_project);
    }

    public static void clickRow(ProjectActivity activity, int position) {
        ListView listView = list(activity);
        // Builds a fresh row view from the adapter, with no view to reuse, rather than taking a
        // laid-out child, and passes the position as the row id too.
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        idle(200);
    }

    /**
     * The four-wall room with one interior hinged door (type 1) on wall 0, 1.0 to 1.9 m along it, 2 m
     * high, and the given further openings.
     */
    public static File writeRoomPlan(String name, JSONObject... openings) throws Exception {
        // Each ROOM corner (x, z) becomes a floor point at FLOOR_Y with zero elevation and along
        // offsets; for example, (2, -1.5) gives x 2, y -1.4, z -1.5. There are five points because
        // the first corner repeats.
        JSONArray floor = new JSONArray();
        for (float[] corner : ROOM)
            floor.put(point(corner[0], FLOOR_Y, corner[1], 0f, 0f));
        JSONArray measures = new JSONArray();
        measures.put(measure(12, 0, 0, floor));
        measures.put(opening(1, 1.0f, 1.9f, 0f, 2.0f));
        for (JSONObject opening : openings)
            measures.put(opening);
        JSONObject plan = new JSONObject();
        plan.put("JSON_NAME", name);
        plan.put("JSON_VERSION", 1);
        plan.put("JSON_WALL_HEIGHT", 2.5);
        plan.put("JSON_MEASURE_ARRAY", measures);
        return write(name, plan.toString());
    }

    public static File write(String name, String text) throws Exception {
        File file = new File(Utils.getDataFilePath(name));
        // FileWriter replaces any file already at the path and throws if its folder is missing.
        // Try-with-resources closes the writer, so the text is flushed before the File is
        // returned.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        return file;
    }

    /** An opening of the type on wall 0, from along0 to along1 m along it and from bottom to top m high. */
    public static JSONObject opening(int type, float along0, float along1, float bottom, float top) throws Exception {
        JSONArray points = new JSONArray();
        float[][] corners = {{along0, top}, {along1, top}, {along1, bottom}, {along0, bottom}, {along0, top}};
        for (float[] c : corners)
            points.put(point(-2f + c[0], FLOOR_Y + c[1], -1.5f, c[1], c[0]));
        return measure(13, type, 0, points);
    }

    private static JSONObject measure(int state, int type, int wall, JSONArray points) throws Exception {
        JSONObject measure = new JSONObject();
        measure.put("JSON_MEASURE_TYPE", state);
        measure.put("JSON_MEASURE_DOOR_TYPE", type);
        measure.put("JSON_MEASURE_BASE_WALL_INDEX", wall);
        measure.put("JSON_MEASURE_IS_LEFT_HINGE", true);
        measure.put("JSON_MEASURE_IS_INTERIOR_DOOR", true);
        measure.put("JSON_MEASURE_ANCHOR_ARRAY", points);
        return measure;
    }

    private static JSONObject point(float x, float y, float z, float elevation, float along) throws Exception {
        JSONObject point = new JSONObject();
        point.put("JSON_ANCHOR_X", x);
        point.put("JSON_ANCHOR_Y", y);
        point.put("JSON_ANCHOR_Z", z);
        point.put("JSON_ANCHOR_OFFSET_Y", elevation);
        point.put("JSON_ANCHOR_OFFSET_DIR", along);
        return point;
    }

    public static void touch(View view, int action, float x, float y) {
        // Both times are 0 and there is a single pointer. recycle hands the event back to
        // MotionEvent's pool, so the view must not keep it after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** A two-finger event, the fingers spread apart along x around (500, 1000). */
    public static void touch2(View view, int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // The fingers sit half the spread either side of x 500, so their distance equals
            // spread; spread 200 gives x 400 and 600.
            coords[i].x = 500 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 1000;
        }
        // Pointer ids are 0 and 1, with precision 1. For pointer down or up actions, the caller
        // must encode the pointer index in action.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    public static App app() {
        return App.getInstance();
    }
}
