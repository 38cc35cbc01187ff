/*
 * Holds the app-wide state of a measuring session as an Android Application: the measure list,
 * unit and display settings, AR tracking values and a per-type color table. onCreate must run
 * first, because it sets the static instance, the preferences, the outline, the renderers and the
 * color table that the other methods read. Index 0 of the measure list is treated as the floor
 * outline. Later entries are scanned as openings, each tied to a floor wall by its mode field.
 * saveMeasures writes the list to a JSON text file under a fresh plan name, and loadMeasures reads
 * one back and rebuilds the derived outline and segment lengths. Unit indices 0 to 5 map in step
 * across the suffix, factor and decimal methods.
 */
package com.soltavan.plan.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaScannerConnection;

import app.measure.LabelInfo;
import app.measure.Measurement;
import app.measure.PlacedItem;
import app.measure.WallSegment;
import app.floorplan.render.FloorPlanRenderer;
import app.floorplan.render.MapOverlayRenderer;
import app.scene.Geometry;
import app.scene.Utils;
import app.geometry.NormalizedVector2;

import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.TrackingState;
import com.soltavan.plan.R;
import com.soltavan.plan.activity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class App extends Application {
    public boolean locked;
    public float scale;
    public int selectedMeasure;
    public Pose cameraPose;
    public Plane trackedPlane;
    public int screenHeight;
    public int screenWidth;
    public SharedPreferences prefs;
    public float gravityZ;
    /**
     * Rows are measure types and columns are shades. Only rows 0 to 13 and columns 0 to 4 are
     * filled by fillColorTable; other cells of the 20 by 10 array stay 0.
     */
    public int[][] colorTable;
    /**
     * Derived from the floor by rebuildOutline and closed by repeating its first point at the end;
     * it is replaced in place, never reassigned after onCreate.
     */
    public Measurement outline;
    public Measurement scratch;
    public float roll;
    public float offset;
    public long lastTime;
    public float distance;
    public boolean processing;
    public MainActivity activity;
    public int pendingWall;
    public int pendingAnchor;
    public int mode;
    public FloorPlanRenderer floorPlan;
    public MapOverlayRenderer mapOverlay;
    public LabelInfo notifier;
    /**
     * Wrapped in a synchronized list so each single get, add or clear call takes the list's lock.
     * Position 0 is the floor read by getFirstMeasure.
     */
    public List<Measurement> measures;
    public List<WallSegment> annotations;
    public int tool;
    public boolean snapping;
    public PlacedItem selectedAnchor;
    public Measurement selected;
    public boolean enabled;
    public int count;
    public long startTime;
    public int unitIndex;
    public boolean showHelp;
    public int trackingState;
    public int cameraState;
    public float pitch;
    public int targetIndex;
    public float wallHeight;
    public float cornerOffset;
    public String planName;
    public String planPath;
    public boolean dirtyFlag;
    public boolean drawing;
    public float gridSize;
    public int openingType;
    public boolean visible;
    public boolean interior;
    public int timeout;
    private boolean initialized;
        /**
         * Assigned in onCreate, so getInstance returns null before the application has been
         * created.
         */
        public static App instance;

        /**
         * Only plain defaults are set here, since preferences and resources need the context that
         * onCreate provides. A value of -1 in selectedMeasure, pendingWall, pendingAnchor,
         * targetIndex and trackingState marks "none yet".
         */
        public App() {
        this.gravityZ = 0.0f;
        this.scale = 0.0f;
        this.roll = 0.0f;
        this.offset = 0.0f;
        this.screenWidth = 0;
        this.screenHeight = 0;
        this.selectedMeasure = -1;
        this.locked = false;
        this.lastTime = 0L;
        this.colorTable = new int[20][10];
        this.pendingWall = -1;
        this.pendingAnchor = -1;
        this.mode = 0;
        this.notifier = new LabelInfo();
        this.measures = Collections.synchronizedList(new ArrayList<>());
        this.annotations = Collections.synchronizedList(new ArrayList<>());
                this.tool = 0;
        this.snapping = false;
        this.processing = false;
        this.enabled = true;
        this.count = 0;
        this.startTime = 0L;
        // Unit 2 is meters in getUnitSuffix, getUnitFactor and getUnitDecimals.
        this.unitIndex = 2;
        this.showHelp = true;
        this.trackingState = -1;
        this.cameraState = 1;
        this.targetIndex = -1;
        this.wallHeight = 2.0f;
        this.cornerOffset = 0.1f;
        this.planName = "";
        this.dirtyFlag = false;
        this.drawing = false;
        this.gridSize = 20.0f;
        this.openingType = 0;
        this.visible = true;
        this.initialized = false;
        }

        public static App getInstance() {
        return instance;
        }

        public void setActivity(MainActivity activity) {
        this.activity = activity;
        }

    /**
     * Conversion factor from meters to the given unit, raised to the given power.
     */
    public float getUnitFactor(int unit, int power) {
        // The factor converts meters into the unit and is raised to power for areas and volumes.
        // For example, unit 1 with power 2 gives 100² = 10000, so 1.5 m² becomes 15000 cm². An
        // unknown unit gives factor 0.
        float factor;
        switch (unit) {
            case 0:
                factor = 1000.0F;
                break;
            case 1:
                factor = 100.0F;
                break;
            case 2:
                factor = 1.0F;
                break;
            case 3:
                factor = 39.37008F;
                break;
            case 4:
                factor = 3.28084F;
                break;
            case 5:
                factor = 1.093613F;
                break;
            default:
                factor = 0.0F;
                break;
        }
        return (float) Math.pow(factor, power);
    }

    /**
     * Types 0 to 13 each have their own color resource; any other type falls back to the same
     * color as type 11.
     */
    public int getTypeColor(int type) {
        switch (type) {
            case 0:
                return getColor(R.color.type_length);
            case 1:
                return getColor(R.color.type_path);
            case 2:
                return getColor(R.color.type_height);
            case 3:
                return getColor(R.color.type_angle);
            case 4:
                return getColor(R.color.type_rect);
            case 5:
                return getColor(R.color.type_polygon);
            case 6:
                return getColor(R.color.type_circle);
            case 7:
                return getColor(R.color.type_triangle);
            case 8:
                return getColor(R.color.type_rect_v);
            case 9:
                return getColor(R.color.type_polygon_v);
            case 10:
                return getColor(R.color.type_circle_v);
            case 11:
                return getColor(R.color.type_triangle_v);
            case 12:
                return getColor(R.color.type_floor);
            case 13:
                return getColor(R.color.type_door);
            default:
                return getColor(R.color.type_triangle_v);
        }
    }

    /**
     * Uses the in-memory unitIndex, not the stored preference.
     */
    public String getUnitLabel(int power) {
        return getUnitSuffix(this.unitIndex, power);
    }

    /**
     * apply writes the preference asynchronously, while the field changes at once, so the new unit
     * is used immediately by formatting calls.
     */
    public void setUnit(int unit) {
        SharedPreferences.Editor ed = this.prefs.edit();
        ed.putInt("PREF_SETTING_UNIT", unit);
        ed.apply();
        this.unitIndex = unit;
    }

    /**
     * Returns -1 when no measure type has been stored.
     */
    public int getMeasureType() {
        return this.prefs.getInt("PREF_MEASURE_TYPE", -1);
    }

    /**
     * Uses duration 20 with a non-persistent label; a resId of 0 is ignored by showNotice.
     */
    public void showMessage(int resId) {
        showNotice(resId, 20, false);
    }

    /**
     * Each call consumes a plan index through getPlanIndex. If the stored index is 3, the result
     * is "Plan 3" and the stored value becomes 4, so two calls never return the same title.
     */
    public String getPlanTitle() {
        String format = "Plan %d";
        return String.format(format, getPlanIndex());
    }

    public Measurement getOutline() {
        return this.outline;
    }

    /**
     * Copies the floor outline, shifting each wall by the largest door clearance on it.
     */
    public Measurement buildOffsetOutline() {
        // Needs a floor measure at index 0; with an empty list the floor is null. Each wall from
        // point i to point i+1 adds its own two end points, so walls share no points: a closed
        // square floor of 5 points gives 4 walls and 8 result points.
        Measurement floor = getFirstMeasure();
        Measurement result = new Measurement();
        for (int wall = 0; wall < floor.countPoints() - 1; wall++) {
            PlacedItem start = floor.getPoint(wall);
            PlacedItem end = floor.getPoint(wall + 1);
            NormalizedVector2 from = start.getPosition2D();
            NormalizedVector2 to = end.getPosition2D();
            NormalizedVector2 direction = new NormalizedVector2(((to.x - from.x)), ((to.y - from.y)));
            direction.normalize();
            // A clearance of 0 means no opening on this wall needs space, so the wall is copied
            // unchanged.
            float clearance = getMaxClearance(wall);
            if (clearance > 0) {
                // Both ends move by the same clearance, with Geometry.advance given the wall
                // direction and a quarter turn of -π/2, so the shifted wall stays parallel to the
                // original.
                from = Geometry.advance(from, direction, clearance, -0.5f * Utils.PI);
                to = Geometry.advance(to, direction, clearance, -0.5f * Utils.PI);
            }
            // The 2D y coordinate goes into the z argument and height is fixed at 0, matching the
            // x/z floor plane used elsewhere.
            result.addPointAt(from.x, 0, from.y, 0, 0, true);
            result.addPointAt(to.x, 0, to.y, 0, 0, true);
        }
        // Bounds are computed once, after all points have been added.
        result.updateBounds();
        return result;
    }

    public float getScaleFactor() {
        return this.scale;
    }

    /**
     * Returns the stored plan index and advances the stored value by one.
     */
    public int getPlanIndex() {
        // Defaults to 1 when nothing is stored. The stored value is bumped before returning, so
        // the returned index is never handed out twice.
        int index = this.prefs.getInt("PREF_PLAN_INDEX", 1);
        setPlanIndex(index + 1);
        return index;
    }

    public int getUnit() {
        // Returns 1 when no unit has been stored, while the unitIndex field starts at 2.
        return this.prefs.getInt("PREF_SETTING_UNIT", 1);
    }

    public float getRoll() {
        return this.roll;
    }

    @Override
    public void onCreate() {
        // The order matters. Preferences come first, then the static instance, then the outline
        // and scratch measures. The renderers are built next and receive this application. The
        // color table is filled last, because getColor needs the context set up by super.onCreate.
        super.onCreate();
        this.prefs = getSharedPreferences("MARU_PREF", Context.MODE_PRIVATE);
        instance = this;
        this.outline = new Measurement();
        this.scratch = new Measurement();
        this.floorPlan = new FloorPlanRenderer(this);
        this.mapOverlay = new MapOverlayRenderer(this);
        initColorTable();
    }

    public boolean shouldShowUndoTip() {
        return this.prefs.getBoolean("PREF_SHOW_UNDO_TIP", true);
    }

    /**
     * Sums the length fields set by updateAnchorDistances, so the total reflects the last time
     * those lengths were refreshed. With no floor the total is 0, and point 0 is skipped because
     * it has no preceding point.
     */
    public float getTotalLength() {
        Measurement floor = getFirstMeasure();
        float total = 0;
        if (floor != null) {
            for (int i = 1; i < floor.countPoints(); i++) {
                total += floor.getPoint(i).length;
            }
        }
        return total;
    }

/**
 * Delegates to fillColorTable.
 */
public void initColorTable() {
        fillColorTable();
        }

    /**
     * Fills each type's row with its base color and shades derived from it in HSV.
     */
    public void fillColorTable() {
        // For each type, column 0 is the base color and column 1 darkens its HSV value to 90% at
        // full alpha. Column 2 keeps the value with alpha 100, and column 3 darkens to 80% at full
        // alpha. For example, a base value of 0.5 gives 0.45 in column 1 and 0.4 in column 3. The
        // loop bound of 13 matches the cases in getTypeColor.
        float[] hsv;
        int type, color, shade;
        for (type = 0; type <= 13; type++) {
            color = getTypeColor(type);
            this.colorTable[type][0] = color;
            hsv = Utils.rgbToHsv(Color.red(color),
                    Color.green(color),
                    Color.blue(color), null);

            shade = Utils.hsvToArgb(
                    hsv[0],
                    hsv[1],
                    hsv[2] * 0.9f, 255);
            this.colorTable[type][1] = shade;

            shade = Utils.hsvToArgb(
                    hsv[0],
                    hsv[1],
                    hsv[2] * 1f, 100);
            this.colorTable[type][2] = shade;

            shade = Utils.hsvToArgb(
                    hsv[0],
                    hsv[1],
                    hsv[2] * 0.8f, 255);
            this.colorTable[type][3] = shade;
            // 背景
            this.colorTable[type][4] = 268435456;
        }
    }

    public boolean isPlaneTracking() {
        // True only while a plane is held and ARCore reports it as TRACKING.
        return this.trackedPlane != null && this.trackedPlane.getTrackingState() == TrackingState.TRACKING;
    }

/**
 * Placement needs a tracked plane. In camera state 1 the pitch must also be within ±90 degrees, so
 * a pitch of -95 fails. In states 2 and 3 a target index must be set, and any other state returns
 * false.
 */
public boolean isReadyToPlace() {
        boolean tracking = isPlaneTracking();
        if (tracking) {
            if (this.cameraState == 1) {
                return Math.abs(this.pitch) < 90.0F;
            } else {
                if (this.cameraState == 3 || this.cameraState == 2) {
                    return this.targetIndex != -1;
                }
            }
        }
        return false;
        }

    /**
     * Resets the locked flag on every measure, using the list's indexed get calls.
     */
    public void clearSelection() {
        for (int i = 0; i < this.measures.size(); i++) {
            this.measures.get(i).locked = false;
        }
    }

    /**
     * 保存模型数据
     */
    public boolean saveMeasures() {
        // createPlanFilePath runs at the start of every call, so each save writes a new file and
        // overwrites planName and planPath. The measure fields state, index, mode, visible and
        // editable are stored under the type, door type, wall index, hinge and interior keys that
        // loadMeasures reads back into the same fields.
        try {
            planPath = createPlanFilePath();
            JSONObject jsonObjectMeasure = new JSONObject();
            // plan
            jsonObjectMeasure.put("JSON_NAME", this.planName);
            jsonObjectMeasure.put("JSON_VERSION", 1);
            jsonObjectMeasure.put("JSON_WALL_HEIGHT", this.wallHeight);
            JSONArray jsonArrayMeasure = new JSONArray();
            for (Measurement measure : this.measures) {
                JSONObject jsonObjectAnchor = new JSONObject();
                JSONArray jsonArrayAnchor = new JSONArray();
                jsonObjectAnchor.put("JSON_MEASURE_TYPE", measure.state);
                jsonObjectAnchor.put("JSON_MEASURE_DOOR_TYPE", measure.index);
                jsonObjectAnchor.put("JSON_MEASURE_BASE_WALL_INDEX", measure.mode);
                jsonObjectAnchor.put("JSON_MEASURE_IS_LEFT_HINGE", measure.visible);
                jsonObjectAnchor.put("JSON_MEASURE_IS_INTERIOR_DOOR", measure.editable);
                for(PlacedItem anchor : measure.points){
                    JSONObject formPoint = new JSONObject();
                    formPoint.put("JSON_ANCHOR_X", anchor.anchorPoint.x);
                    formPoint.put("JSON_ANCHOR_Y", anchor.anchorPoint.y);
                    formPoint.put("JSON_ANCHOR_Z", anchor.anchorPoint.z);
                    // A point's width and height are stored as the two offset keys; loadMeasures
                    // passes them as the fourth and fifth PlacedItem constructor arguments.
                    formPoint.put("JSON_ANCHOR_OFFSET_Y", anchor.width);
                    formPoint.put("JSON_ANCHOR_OFFSET_DIR", anchor.height);
                    Utils.logWarn("+door point write %f %f %f", anchor.getX(),anchor.getY(),anchor.getZ());
                    jsonArrayAnchor.put(formPoint);
                }
                jsonObjectAnchor.put("JSON_MEASURE_ANCHOR_ARRAY", jsonArrayAnchor);
                jsonArrayMeasure.put(jsonObjectAnchor);
            }
            jsonObjectMeasure.put("JSON_MEASURE_ARRAY", jsonArrayMeasure);
            String json = jsonObjectMeasure.toString();
            Utils.logWarn("jsonString:"+json);
            // The writer is closed by try-with-resources even if writing fails. Any exception ends
            // in a logged message and false, with planPath and planName already updated.
            try (FileWriter aWriter = new FileWriter(this.planPath)) {
                aWriter.write(json);
                aWriter.flush();
            }
            return true;
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
        return false;
    }

    /**
     * Valid for type 0 to 19 and shade 0 to 9. Cells that fillColorTable does not fill read as 0,
     * and larger indices throw.
     */
    public int getColorValue(int type, int shade) {
        return this.colorTable[type][shade];
    }

    /**
     * Largest clearance needed by the doors standing on the given wall.
     */
    public float getMaxClearance(int wallIndex) {
        // Starts at 1 to skip the floor and only considers entries whose mode equals the wall
        // index. An entry with editable set is skipped unless its index is 9 or 10. The clearance
        // is the height difference between points 0 and 2, so each counted entry needs at least
        // three points. For example, heights 0.2 and 1.0 give 0.8, which index 2 halves to 0.4.
        // Returns 0 when no entry matches.
        float max = 0;
        for (int i = 1; i < this.measures.size(); i++) {
            Measurement door = this.measures.get(i);
            if (wallIndex == door.mode) {
                if (door.editable)
                    if (door.index != 9 && door.index != 10) continue;
                float clearance = Math.abs(door.getPoint(0).height - door.getPoint(2).height);

                if (door.index == 2) {
                    clearance /= 2;
                } else if (door.index == 9) {
                    // Index 9 scales the full difference by the tangent of the fixed angle, and
                    // index 10 applies the same tangent to half of it.
                    clearance = (float) (clearance * Math.tan(0.3490658402442932D));
                } else if (door.index == 10) {
                    clearance = (float) ((clearance / 2.0f) * Math.tan(0.3490658402442932D));
                }
                if (max < clearance) {
                    max = clearance;
                }
            }
        }

        return max;
    }

    public Measurement getFirstMeasure() {
        // Returns null instead of throwing when the list is empty.
        return this.measures.size() > 0 ? this.measures.get(0) : null;
    }

    /**
     * Saved asynchronously with apply.
     */
    public void setPlanIndex(int index) {
        SharedPreferences.Editor ed = this.prefs.edit();
        ed.putInt("PREF_PLAN_INDEX", index);
        ed.apply();
    }

    public void setMode(int mode) {
        this.mode = mode;

    }

    /**
     * Picks a plan name whose file does not exist yet and returns that file's path.
     */
    public String createPlanFilePath() {
        // Keeps drawing new titles until no file with that name exists, and each attempt consumes
        // an index. If the stored index is 3 and "Plan 3.txt" exists, "Plan 4" is chosen and the
        // stored index ends at 5.
        String title, path;
        do {
            title = getPlanTitle();
            path = Utils.getDataDir() + File.separator + title + ".txt";
        }
        while ((new File(path)).exists());
        this.planName = title;
        return path;
    }

    public void showNotice(int resId, int duration, boolean persistent) {
        // A zero resource id means there is no message to show, and it returns before getString is
        // called.
        if (resId == 0) return;
        this.notifier.setLabelInfo(getString(resId), duration, persistent);
    }

/**
 * A length of exactly 0 gives an empty string. Otherwise the value is scaled by the unit factor
 * raised to power. Below 1000 it keeps the unit's decimals, so 2.5 m in cm gives "250.0". From
 * 1000 up it is truncated to a grouped integer, so 12.3456 m² in cm² gives "123,456". The
 * separators follow the default locale.
 */
public String formatLength(float length, int power) {
    if (length == 0) return "";
        int unit;
        unit = this.unitIndex;
        String suffix = getUnitSuffix(unit, power);
        length *= getUnitFactor(unit, power);
        String text = "";
        int decimals = getUnitDecimals(unit);
        if (length < Math.pow(10, 3)) {
            text = String.format("%." + decimals + "f", length);
        } else {
            text = String.format("%,d", (int) length);
        }
        return text;
        }

    public MainActivity getActivity() {
        return this.activity;
    }

    /**
     * Rebuilds the outline from the floor, with three points around each corner.
     */
    public void rebuildOutline() {

        // The floor is treated as closed, with its last point repeating the first. For corner 0
        // the previous point is therefore taken at count minus 2. Each corner adds three points:
        // one offset from the incoming wall, one at the corner bisector and one offset from the
        // outgoing wall. A closing copy of the first point is then appended, so a 5-point floor
        // yields 3·4+1 = 13 outline points.
        Measurement layout = getFirstMeasure();
        Measurement outline = getOutline();
        outline.points.clear();
        for (int i = 0; i < layout.countPoints() - 1; i++) {
            int p0i = i == 0 ? (layout.countPoints() - 2) : i - 1;
            int p1i = i;
            int p2i = i + 1;
            PlacedItem point0 = layout.getPoint(p0i);
            PlacedItem point1 = layout.getPoint(p1i);
            PlacedItem point2 = layout.getPoint(p2i);
            NormalizedVector2 vector0 = point0.getPosition2D();
            NormalizedVector2 vector1 = point1.getPosition2D();
            NormalizedVector2 vector2 = point2.getPosition2D();
            NormalizedVector2 vector01 = new NormalizedVector2(point1.anchorPoint.x - point0.anchorPoint.x,
                    point1.anchorPoint.z - point0.anchorPoint.z);
            vector01.normalize();
            NormalizedVector2 vector12 = new NormalizedVector2(point2.anchorPoint.x - point1.anchorPoint.x,
                    point2.anchorPoint.z - point1.anchorPoint.z);
            vector12.normalize();
            // The code treats this angle as degrees: it compares it with 90 and converts it with
            // the degree-to-radian factor 0.017453292.
            float angle = Geometry.angleBetween(vector01, vector12);
            Utils.logWarn("angle:[%d]%f", i,angle);
            NormalizedVector2 vector1t = new NormalizedVector2(point1.anchorPoint.x, point1.anchorPoint.z);
            NormalizedVector2 p0 = new NormalizedVector2(vector1t);
            NormalizedVector2 vector01Scale = new NormalizedVector2(vector01);
            vector01Scale.scale(cornerOffset);
                   p0.add(vector01Scale);
            // The corner is moved cornerOffset along the incoming wall, then Geometry.rotate is
            // given the corner and -π/2.
            PlacedItem p0v3 = new PlacedItem(Geometry.rotate(p0, vector1t, -Math.PI /2));

            NormalizedVector2 p1 = new NormalizedVector2(vector1t);
            NormalizedVector2 vector12Scale = new NormalizedVector2(vector12);
            vector12Scale.scale(cornerOffset);
            p1.subtract(vector12Scale);
            // This point is moved cornerOffset back along the outgoing wall and rotated with +π/2,
            // mirroring the incoming-side point.
            PlacedItem p1v2 = new PlacedItem(Geometry.rotate(p1, vector1t, Math.PI /2));

            // distance of the corner point along the bisector
            float cornerscale01 = cornerOffset ;
            // The bisector distance defaults to √2 times the offset. For angles within ±90 it
            // becomes offset / cos(angle/2): with offset 0.1, a 90-degree turn gives 0.1414, the
            // same as the default, and a 60-degree turn gives 0.1155.
            float cornerScale04 = cornerOffset * (float) Math.sqrt(2.0);
            if(Math.abs(angle) <= 90){
                cornerScale04=cornerscale01 * (1.0F / Utils.cosOf(angle / 2.0f * 0.017453292F));
            }
            NormalizedVector2 p4 = new NormalizedVector2(vector1t);
            NormalizedVector2 vector01Scale04 = new NormalizedVector2(vector01Scale);
            vector01Scale04.normalize();
            vector01Scale04.scale(cornerScale04);
            p4.add(vector01Scale04);
            // The rotation of (angle/2 − 90) degrees, converted to radians, aims this point along
            // the corner's bisector.
            PlacedItem p4v3 = new PlacedItem(Geometry.rotate(p4, vector1t, (double) ((angle / 2.0F - 90.0F) * 0.017453292F)));


            outline.addPoint(p0v3);
            outline.addPoint(p4v3);
            outline.addPoint(p1v2);
        }
        PlacedItem head = outline.getPoint(0);
        PlacedItem head2 = new PlacedItem(new NormalizedVector2(outline.getPoint(0).anchorPoint.x,outline.getPoint(0).anchorPoint.z));
        // Repeating the first outline point closes the loop. This fails if the loop added nothing,
        // which happens when the floor has fewer than two points.
        outline.addPoint(head2);
    }

    /**
     * Rebuilds the outline of the closed floor and the point lengths that the renderers read.
     */
    public void prepareRender() {
        // The outline is rebuilt first, so that the lengths computed next cover the new outline
        // points.
        rebuildOutline();
        updateAnchorDistances();
    }

    /**
     * Stores on each anchor its distance from the previous one.
     */
    void updateAnchorDistances() {
        // Each point from index 1 on gets its distance from the point before it. Point 0 of each
        // measure keeps whatever length it had. The outline is handled separately because it is
        // not in the measure list.
        Measurement measure = null;
        PlacedItem anchor = null;
        PlacedItem anchor2 = null;
        for (Measurement item : this.measures) {
            for (int i = 1; i < item.points.size(); i++) {
                anchor = item.points.get(i - 1);
                anchor2 = item.points.get(i);
                anchor2.length = Utils.distanceBetween(anchor, anchor2);
            }
        }

        measure = getOutline();
        for (int i = 1; i < measure.points.size(); i++) {
            anchor = measure.points.get(i - 1);
            anchor2 = measure.points.get(i);
            anchor2.length = Utils.distanceBetween(anchor, anchor2);
        }
    }

    /**
     * Counts the measures whose hasMeasurement returns true.
     */
    public int countClosedMeasures() {
        int count = 0;
        for (Measurement measure : this.measures) {
            if (measure.hasMeasurement()) {
                count++;
            }
        }
        return count;
    }

    /**
     * An unknown unit gives an empty base, but the superscript is still added, so unit 1 with
     * power 2 gives "cm²" and an unknown unit with power 3 gives "³". Powers other than 2 and 3
     * add nothing.
     */
    public String getUnitSuffix(int unit, int power) {
        String suffix = "";
        switch (unit) {
            case 0:
                suffix = "mm";
                break;
            case 1:
                suffix = "cm";
                break;
            case 2:
                suffix = "m";
                break;
            case 3:
                suffix = "in";
                break;
            case 4:
                suffix = "ft";
                break;
            case 5:
                suffix = "yd";
                break;
        }
        if (power == 2) {
            suffix += "\u00B2";
        } else if (power == 3) {
            suffix += "\u00B3";
        }

        return suffix;
    }

    /**
     * Reads the whole file into a buffer sized from the file length and decodes it with the
     * default charset. The name and wall height are set before the list is cleared. If parsing
     * fails later, the list keeps only the entries added so far and the method returns false.
     */
    public boolean loadMeasures(String path) {
        boolean loaded = false;
        try {
            File file = new File(path);
            byte[] buffer = new byte[(int) file.length()];
            try (FileInputStream fis = new FileInputStream(file)) {
                fis.read(buffer);
            }
            String s = new String(buffer);
            JSONObject jsonObjectMeasure = new JSONObject(s);
            JSONArray jsonArrayMeasure = jsonObjectMeasure.getJSONArray("JSON_MEASURE_ARRAY");
            // plan
            this.planName = jsonObjectMeasure.getString("JSON_NAME");
            this.wallHeight = (float)jsonObjectMeasure.getDouble("JSON_WALL_HEIGHT");

            this.measures.clear();
            for (int i = 0; i < jsonArrayMeasure.length(); i++) {
                JSONObject jsonObjectAnchor = (JSONObject) jsonArrayMeasure.get(i);
                JSONArray jsonArrayAnchor = jsonObjectAnchor.getJSONArray("JSON_MEASURE_ANCHOR_ARRAY");
                Measurement measure = new Measurement();
                int  measure_type = jsonObjectAnchor.getInt("JSON_MEASURE_TYPE");
                int  measure_door_type = jsonObjectAnchor.getInt("JSON_MEASURE_DOOR_TYPE");
                int  measure_base_wall_index = jsonObjectAnchor.getInt("JSON_MEASURE_BASE_WALL_INDEX");
                measure.visible = jsonObjectAnchor.getBoolean("JSON_MEASURE_IS_LEFT_HINGE");
                measure.editable = jsonObjectAnchor.getBoolean("JSON_MEASURE_IS_INTERIOR_DOOR");
                measure.state = measure_type;
                measure.index = measure_door_type;
                measure.mode = measure_base_wall_index;

                for (int h = 0; h < jsonArrayAnchor.length(); h++) {
                    JSONObject formPoint = (JSONObject) jsonArrayAnchor.get(h);
                    double x2 = formPoint.getDouble("JSON_ANCHOR_X");
                    double y2 = formPoint.getDouble("JSON_ANCHOR_Y");
                    double z2 = formPoint.getDouble("JSON_ANCHOR_Z");
                    double offsetY = formPoint.getDouble("JSON_ANCHOR_OFFSET_Y");
                    double offsetDir = formPoint.getDouble("JSON_ANCHOR_OFFSET_DIR");
                    // The fourth and fifth values restore the width and height that saveMeasures
                    // wrote under the offset keys.
                    PlacedItem anchor = new PlacedItem((float) x2, (float) y2, (float) z2, (float) offsetY, (float) offsetDir);
                    measure.points.add(anchor);
                }
                this.measures.add(measure);
            }

            // 从读入的模型，重构出墙顶
            rebuildOutline();
            // 计算锚点之间的距离
            updateAnchorDistances();
            // Reached only after every entry has been parsed and the outline and lengths have been
            // rebuilt; rebuildOutline needs a floor at index 0.
            loaded=true;

        } catch (Exception e) {
            Utils.logError(e.getMessage());

        }

        return loaded;
    }

    /**
     * Adds the image to the media store, then offers it in a share chooser.
     */
    public void shareImage(final Activity activity, String imagePath) {

        // The chooser is started from the scan callback, so sharing waits until the media scanner
        // has produced a content URI for the file. Request code 1002 identifies the result in the
        // calling activity.
        MediaScannerConnection.scanFile(activity, new String[]{imagePath}, null,
                (path, uri) -> {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                    activity.startActivityForResult(Intent.createChooser(shareIntent,
                            activity.getString(R.string.share)), 1002);
                });
    }

    /**
     * Number of decimal places shown for the given unit.
     */
    public int getUnitDecimals(int unit) {
        // Units 0 to 5 get 0, 1, 2, 1, 2 and 2 decimals, and any other unit gets 0. For example,
        // 1.234 m shows as "1.23" and 48.6 in shows as "48.6".
        switch (unit) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
            case 3:
                return 1;
            case 4:
            case 5:
                return 2;
        }
        return 0;
    }


}
