/*
 * Runs AR floor-plan capture with the activity as the GL renderer, so onDrawFrame drives
 * everything on the GL thread. Each frame it updates the ARCore session and camera matrices, finds
 * a floor or aims the preview, and reprojects every measurement onto the screen. It then handles
 * at most one tap and one queued button id. cameraState steps from 0 (no floor) through 1 (floor
 * corners) and 2 (wall height) to 3 (openings). Shared data lives in the App singleton, which the
 * overlay views read when they redraw on the UI thread.
 */
package com.soltavan.plan.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ar.Constants;
import app.ar.measure.ControlView;
import app.ar.measure.InfoView;
import app.geometry.NormalizedVector2;
import app.geometry.NormalizedVector3;
import app.measure.Measurement;
import app.measure.PlacedItem;
import app.measure.Segment;
import app.measure.WallSegment;
import app.platform.DisplayRotationTracker;
import app.platform.ImmersiveMode;
import app.platform.TouchEventQueue;
import app.scene.Geometry;
import app.scene.Projection;
import app.scene.Utils;
import app.ui.base.BaseAppView;
import app.ui.base.BaseControlView;

import com.google.ar.core.Camera;
import com.google.ar.core.Plane;
import com.google.ar.core.Pose;
import com.google.ar.core.Session;
import com.google.ar.core.TrackingState;
import com.soltavan.plan.R;

import java.util.Timer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The AR measuring screen: find the floor, tap its corners, set the wall height, place doors and
 * windows, and Done saves the plan. The frame loop runs on the AR surface's renderer; taps and
 * button ids are queued and handled there, one of each per frame.
 */
public class MainActivity extends BaseStackActivity implements GLSurfaceView.Renderer {
    /** A floor tap this close to the first corner, in metres, closes the floor. */
    private static final float CLOSE_DISTANCE = 0.2f;

    public int tickCount;
    public OverlayView planView;
    public ArSurface arSurface;
    private InfoView infoView;
    private ControlView controlView;
    private Session session;
    private TouchEventQueue touchQueue;
    private DisplayRotationTracker displayRotationTracker;
    private Timer timer;
    /**
     * Filled from the AR camera each frame; updatePreview unprojects with them and
     * updateScreenPositions projects with them.
     */
    private final float[] viewMatrix = new float[16];
    private final float[] projectionMatrix = new float[16];
    /**
     * Start at 1 rather than 0 so a frame before onSurfaceChanged still has a usable screen
     * centre.
     */
    private int viewportWidth = 1;
    private int viewportHeight = 1;

    /** The AR surface; pendingEvents holds button ids for the frame loop. */
    public static class ArSurface extends GLSurfaceView {
        /**
         * offer on a full queue drops the id instead of blocking the UI thread, and the frame loop
         * takes one id per frame.
         */
        public final BlockingQueue<Integer> pendingEvents = new ArrayBlockingQueue<>(16);

        public ArSurface(Context context) {
            super(context);
        }
    }

    /** Draws the measuring overlay and, once the floor is closed, the small plan preview. */
    public static class OverlayView extends BaseAppView {
        public OverlayView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            app.mapOverlay.draw(canvas);
            // From state 2 on the floor is closed, so the plan preview has corners to draw.
            if (app.cameraState >= 2)
                app.floorPlan.draw(canvas, 0, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.setActivity(this);
        loadAppState();
        session = new Session(this);
        displayRotationTracker = new DisplayRotationTracker(this);
        touchQueue = new TouchEventQueue(this);

        contentLayout = new RelativeLayout(this);
        arSurface = new ArSurface(this);
        // Keeping the EGL context over a pause lets GL objects survive onPause where the device
        // allows it. The config asks for 8-bit RGBA with a 16-bit depth buffer and no stencil.
        arSurface.setPreserveEGLContextOnPause(true);
        arSurface.setEGLContextClientVersion(2);
        arSurface.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        arSurface.setRenderer(this);
        arSurface.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        arSurface.setOnTouchListener(touchQueue);
        planView = new OverlayView(this);
        infoView = new InfoView(this);
        controlView = new ControlView(this);
        RelativeLayout.LayoutParams fill = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Added bottom to top: camera surface, plan overlay, info text, then the controls, drawn
        // last.
        contentLayout.addView(arSurface, fill);
        contentLayout.addView(planView, fill);
        contentLayout.addView(infoView, fill);
        contentLayout.addView(controlView, fill);
        setContentView(contentLayout);
    }

    public void loadAppState() {
        this.app.unitIndex = this.app.getUnit();
        this.app.showHelp = this.app.shouldShowUndoTip();
        this.app.tool = this.app.getMeasureType();
    }

    public void startNewDoor() {
        showView(R.id.dialog_item, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The session resumes before the surface so the GL thread does not update a paused
        // session; onPause stops them in the opposite order.
        session.resume();
        arSurface.onResume();
        displayRotationTracker.startListening();
        controlView.onStart();
        resumeAllViews();
        // A cancelled Timer cannot be scheduled again, so each resume makes a new daemon timer
        // that runs MainTickTask every 100 ms.
        timer = new Timer(true);
        timer.schedule(new MainTickTask(this), 0, 100);
    }

    @Override
    public void onPause() {
        super.onPause();
        timer.cancel();
        pauseAllViews();
        controlView.onStop();
        displayRotationTracker.stopListening();
        arSurface.onPause();
        session.pause();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ImmersiveMode.setImmersive(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        // Routed through btn_back so a stacked view is closed before the activity itself.
        simulateButtonClick(R.id.btn_back);
    }

    @Override
    public void onButtonClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                if (getStackSize() > 0) {
                    removeTopView();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                return;
            case R.id.btn_undo:
                // Undo changes measurements the frame loop is using, so it is queued for the GL
                // thread rather than run here.
                arSurface.pendingEvents.offer(R.id.btn_undo);
                return;
            case R.id.btn_done:
            case R.id.btn_new_door:
            case R.id.btn_plane:
            case R.id.btn_layer:
                // These go to ControlView; any other id goes to the top stacked view, if one is
                // shown.
                controlView.onButtonClick(view);
                return;
        }
        if (this.viewStack.size() > 0)
            ((BaseControlView) this.viewStack.peek()).onButtonClick(view);
    }

    @Override
    public void onStackEmpty() {
        if (this.viewStack.size() == 0)
            ImmersiveMode.setImmersive(this, true);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0.1f, 0.1f, 0.1f, 1.0f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The size is kept for the screen-centre ray in updatePreview.
        displayRotationTracker.setViewport(width, height);
        GLES20.glViewport(0, 0, width, height);
        viewportWidth = width;
        viewportHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        try {
            // Display rotation and size are applied before update so this frame's camera matrices
            // match the current screen.
            displayRotationTracker.applyDisplayGeometry(session);
            Camera camera = session.update().getCamera();
            app.cameraPose = camera.getPose();
            camera.getViewMatrix(viewMatrix, 0);
            camera.getProjectionMatrix(projectionMatrix, 0, Projection.getNearPlane(), Projection.getFarPlane());
            // mode is 2 while tracking is lost, 1 while searching for a floor, and 0 once a floor
            // is tracked. The preview is aimed only in the last case.
            if (camera.getTrackingState() != TrackingState.TRACKING) {
                app.mode = 2;
            } else if (app.trackedPlane == null) {
                findFloor();
            } else {
                app.mode = 0;
                updatePreview();
            }
            updateScreenPositions();
            // At most one tap and one button per frame, handled after reprojection so both see
            // this frame's preview anchor.
            handleTap(touchQueue.pollEvent());
            Integer buttonId = arSurface.pendingEvents.poll();
            if (buttonId != null)
                handleButton(buttonId);
        } catch (Exception e) {
            Utils.logError(e.toString());
        }
        // postInvalidate because this runs on the GL thread, not the UI thread.
        planView.postInvalidate();
        infoView.postInvalidate();
        controlView.postInvalidate();
    }

    private void findFloor() {
        // The first tracked, upward-facing plane becomes the floor, and since trackedPlane is then
        // set, the grid is laid on it only once.
        for (Plane plane : session.getAllTrackables(Plane.class)) {
            if (plane.getTrackingState() == TrackingState.TRACKING
                    && plane.getType() == Plane.Type.HORIZONTAL_UPWARD_FACING) {
                app.trackedPlane = plane;
                app.mode = 0;
                app.cameraState = 1;
                buildGrid(plane);
                return;
            }
        }
        app.mode = 1;
        app.cameraState = 0;
        // startTime keeps the moment the search first began; later frames leave it alone.
        if (app.startTime == 0)
            app.startTime = System.currentTimeMillis();
    }

    /** Grid lines on the floor, 0.5 m apart in x and in z, across a 4 m square about its centre. */
    private void buildGrid(Plane plane) {
        Pose center = plane.getCenterPose();
        for (int i = 0; i <= 8; i++) {
            // offset runs -2, -1.5, and so on up to 2. Even ids are lines of constant x and odd
            // ids lines of constant z, 18 segments in all.
            float offset = i * 0.5f - 2;
            app.annotations.add(new WallSegment(2 * i, plane, new NormalizedVector2(center.tx() + offset, center.tz() - 2),
                    new NormalizedVector2(center.tx() + offset, center.tz() + 2), 0));
            app.annotations.add(new WallSegment(2 * i + 1, plane, new NormalizedVector2(center.tx() - 2, center.tz() + offset),
                    new NormalizedVector2(center.tx() + 2, center.tz() + offset), 0));
        }
    }

    /**
     * Meets the ray through the screen centre with the floor (state 1) or with the wall in front
     * (states 2 and 3), giving the preview point.
     */
    private void updatePreview() {
        // The ray goes through the screen centre, so the preview follows where the phone points,
        // not a finger.
        Segment ray = Projection.unprojectWithMatrices(new NormalizedVector2(viewportWidth / 2f, viewportHeight / 2f),
                viewportWidth, viewportHeight, projectionMatrix, viewMatrix);
        if (app.cameraState == 1) {
            Pose center = app.trackedPlane.getCenterPose();
            // State 1 aims at the floor plane through the plane's centre, with the plane's y axis
            // as normal.
            NormalizedVector3 hit = intersect(new NormalizedVector3(center.tx(), center.ty(), center.tz()),
                    new NormalizedVector3(center.getYAxis()), ray);
            if (hit != null)
                setPreview(hit, ray);
            return;
        }
        Measurement floor = app.getFirstMeasure();
        int target = -1;
        float nearest = Float.MAX_VALUE;
        NormalizedVector3 targetHit = null;
        for (int i = 0; i < floor.countPoints() - 1; i++) {
            PlacedItem p0 = floor.getPoint(i);
            PlacedItem p1 = floor.getPoint(i + 1);
            // (dz, 0, -dx) lies level and at right angles to the wall, so each wall is a vertical
            // plane through its start corner.
            NormalizedVector3 normal = new NormalizedVector3(p1.getZ() - p0.getZ(), 0, p0.getX() - p1.getX());
            NormalizedVector3 hit = intersect(p0.getWorldPoint(), normal, ray);
            if (hit == null)
                continue;
            float along = wallCoordinates(i, hit.x, hit.y, hit.z)[0];
            float distance = Utils.vectorDistance(ray.start, hit);
            // A hit counts only between the wall's two corners, and the such wall nearest the
            // camera wins. targetIndex stays -1 when none does.
            if (along >= 0 && along <= Utils.distanceBetween(p0, p1) && distance < nearest) {
                target = i;
                nearest = distance;
                targetHit = hit;
            }
        }
        app.targetIndex = target;
        if (targetHit == null)
            return;
        setPreview(targetHit, ray);
        // In state 2 the aimed point's height above the first corner sets the wall height.
        if (app.cameraState == 2)
            updateHeight(targetHit.y - floor.getPoint(0).getY());
    }

    /** Where the ray meets the plane, or null when the plane is behind or parallel. */
    private static NormalizedVector3 intersect(NormalizedVector3 pointOnPlane, NormalizedVector3 normal, Segment ray) {
        NormalizedVector3 direction = new NormalizedVector3(ray.end);
        NormalizedVector3 hit = Geometry.lineIntersection(pointOnPlane, normal, ray.start, direction);
        if (hit == null || direction.dot(ray.end) <= 0)
            return null;
        return hit;
    }

    private void setPreview(NormalizedVector3 hit, Segment ray) {
        // The preview is an anchor on the floor plane at the hit, with no rotation.
        app.selectedAnchor = new PlacedItem(app.trackedPlane.createAnchor(
                new Pose(new float[]{hit.x, hit.y, hit.z}, Constants.IDENTITY_ROTATION)));
        // While a measurement is in progress, the anchor's length is its distance from the last
        // placed point, the same field the 3D view reads as a wall length.
        if (app.selected != null)
            app.selectedAnchor.length = Utils.distanceBetween(app.selectedAnchor, app.selected.getLastPoint());
        // scale is the camera-to-hit distance.
        app.scale = Utils.vectorDistance(ray.start, hit);
    }

    /** The wall height follows the aimed point; scratch holds the floor corners raised by it. */
    private void updateHeight(float height) {
        // Aiming at or below the floor leaves the last height unchanged.
        if (height <= 0)
            return;
        app.wallHeight = height;
        // scratch is rebuilt every frame with one anchor per floor point, so it always matches the
        // current height.
        app.scratch.clear();
        for (PlacedItem corner : app.getFirstMeasure().points)
            app.scratch.addPoint(new PlacedItem(app.trackedPlane.createAnchor(new Pose(
                    new float[]{corner.getX(), corner.getY() + height, corner.getZ()}, Constants.IDENTITY_ROTATION))));
    }

    private void updateScreenPositions() {
        for (Measurement measure : app.measures) {
            measure.transform(viewMatrix, projectionMatrix);
            measure.update(app.cameraPose);
        }
        for (WallSegment line : app.annotations) {
            line.start.update(viewMatrix, projectionMatrix);
            line.end.update(viewMatrix, projectionMatrix);
        }
        app.scratch.transform(viewMatrix, projectionMatrix);
        // A measure already in the list was projected above; only one still being drawn needs its
        // own pass.
        if (app.selected != null && !app.measures.contains(app.selected))
            app.selected.transform(viewMatrix, projectionMatrix);
        if (app.selectedAnchor != null)
            app.selectedAnchor.update(viewMatrix, projectionMatrix);
    }

    private void handleTap(MotionEvent event) {
        // Taps are dropped until a preview exists and App allows placing. State 3 also needs
        // dirtyFlag set, which placeDoorCorner clears after each opening.
        if (event == null || app.selectedAnchor == null || !app.isReadyToPlace())
            return;
        if (app.cameraState == 1)
            placeFloorPoint();
        else if (app.cameraState == 3 && app.dirtyFlag)
            placeDoorCorner();
    }

    /** A copy of the point with its world position kept, which saveMeasures writes. */
    private static PlacedItem fix(PlacedItem point) {
        // The current world position is stored in anchorPoint, and the point itself is changed and
        // returned, so callers clone first.
        point.anchorPoint = point.currentPoint();
        return point;
    }

    private void placeFloorPoint() {
        Measurement floor = app.getFirstMeasure();
        if (floor == null) {
            // The floor measurement is made on the first tap, with state 12 on the tracked plane.
            floor = new Measurement();
            floor.state = 12;
            floor.plane = app.trackedPlane;
            app.measures.add(floor);
        }
        PlacedItem point = fix(app.selectedAnchor.clone());
        // With at least three corners, a tap within 0.2 m of the first closes the floor by adding
        // a copy of it, and the flow moves on to wall height. A square then holds five points and
        // four walls.
        if (floor.countPoints() >= 3 && Utils.distanceBetween(point, floor.getFirstPoint()) < CLOSE_DISTANCE) {
            floor.addPoint(fix(floor.getFirstPoint().clone()));
            app.selected = null;
            app.prepareRender();
            app.cameraState = 2;
            return;
        }
        // A corner whose edge would cross the existing ones is refused with a message and not
        // added.
        if (floor.isIntersecting(point)) {
            app.showMessage(R.string.tip_edges_cross);
            return;
        }
        floor.addPoint(point);
        // Selecting the floor makes the preview measure its length from this new last corner.
        app.selected = floor;
    }

    /**
     * The first tap starts a door at one corner; the second, on the same wall, gives the opposite
     * corner, and the door gets its five points along the wall.
     */
    private void placeDoorCorner() {
        int wall = app.targetIndex;
        Measurement door = app.selected;
        // The first tap makes the opening: index takes the opening type, editable the interior
        // flag and mode the wall index, and the tap is its one point.
        if (door == null) {
            door = new Measurement();
            door.state = 13;
            door.index = app.openingType;
            door.editable = app.interior;
            door.mode = wall;
            door.plane = app.trackedPlane;
            door.addPoint(fix(app.selectedAnchor.clone()));
            app.selected = door;
            return;
        }
        // A second tap aimed at another wall is ignored, and the first corner stays waiting.
        if (wall != door.mode)
            return;
        PlacedItem corner = door.getFirstPoint();
        float[] first = wallCoordinates(wall, corner.getX(), corner.getY(), corner.getZ());
        float[] second = wallCoordinates(wall, app.selectedAnchor.getX(), app.selectedAnchor.getY(), app.selectedAnchor.getZ());
        // Both corners become along-wall and height coordinates and are sorted, so the taps may
        // come in any order. Corners at (1.2, 2.0) and (0.3, 0) give a0 0.3, a1 1.2, bottom 0 and
        // top 2.0.
        float a0 = Math.min(first[0], second[0]);
        float a1 = Math.max(first[0], second[0]);
        float bottom = Math.min(first[1], second[1]);
        float top = Math.max(first[1], second[1]);
        // The tapped point is replaced by a closed outline on the wall line: top left, top right,
        // bottom right, bottom left and back to top left.
        door.points.clear();
        addDoorPoint(door, a0, top);
        addDoorPoint(door, a1, top);
        addDoorPoint(door, a1, bottom);
        addDoorPoint(door, a0, bottom);
        addDoorPoint(door, a0, top);
        app.measures.add(door);
        app.selected = null;
        app.dirtyFlag = false;
        app.prepareRender();
    }

    private void addDoorPoint(Measurement door, float along, float elevation) {
        PlacedItem start = app.getFirstMeasure().getPoint(door.mode);
        float[] direction = wallDirection(door.mode);
        // The point is rebuilt on the wall line from its two coordinates, so it lies on the wall
        // even if the tap was slightly off it.
        PlacedItem point = fix(new PlacedItem(app.trackedPlane.createAnchor(new Pose(new float[]{
                start.getX() + direction[0] * along, start.getY() + elevation, start.getZ() + direction[1] * along},
                Constants.IDENTITY_ROTATION))));
        // height stores the distance along the wall and width the height above the floor.
        point.height = along;
        point.width = elevation;
        door.addPoint(point);
    }

    /** The unit direction of wall i in x and z. */
    private float[] wallDirection(int wall) {
        PlacedItem p0 = app.getFirstMeasure().getPoint(wall);
        PlacedItem p1 = app.getFirstMeasure().getPoint(wall + 1);
        float length = Utils.distance2D(p0.getX(), p0.getZ(), p1.getX(), p1.getZ());
        // Divided by the x-z length, so the result has unit length.
        return new float[]{(p1.getX() - p0.getX()) / length, (p1.getZ() - p0.getZ()) / length};
    }

    /** A world point as its distance along wall i from its start corner and its height above the floor. */
    private float[] wallCoordinates(int wall, float x, float y, float z) {
        PlacedItem start = app.getFirstMeasure().getPoint(wall);
        float[] direction = wallDirection(wall);
        // along is the dot product with the unit direction. On a wall from (0, 0) to (4, 0) in x
        // and z, a point at x 1.5, z 0.3 gives along 1.5.
        return new float[]{(x - start.getX()) * direction[0] + (z - start.getZ()) * direction[1], y - start.getY()};
    }

    private void handleButton(int buttonId) {
        if (buttonId == R.id.btn_undo) {
            undo();
        } else if (buttonId == R.id.btn_done) {
            // Done in state 2 fixes the wall height and moves on to openings; in state 3 it drops
            // any half-made opening and saves.
            if (app.cameraState == 2) {
                app.cameraState = 3;
            } else if (app.cameraState == 3) {
                app.selected = null;
                if (!app.saveMeasures()) {
                    showToast(R.string.error_save_failed, Toast.LENGTH_SHORT);
                    return;
                }
                // Reached only when saving succeeded; setResult and finish run on the UI thread
                // because this is called from the frame loop.
                runOnUiThread(() -> {
                    setResult(RESULT_OK);
                    finish();
                });
            }
        }
    }

    /** Removes the last point or door, or steps back one state. */
    private void undo() {
        Measurement floor = app.getFirstMeasure();
        // In state 1 the last corner goes, and when none is left the floor measurement, the only
        // one so far, is dropped too.
        if (app.cameraState == 1 && floor != null) {
            floor.points.remove(floor.countPoints() - 1);
            if (floor.countPoints() == 0) {
                app.measures.clear();
                app.selected = null;
            }
        } else if (app.cameraState == 2) {
            // Leaving state 2 removes the closing copy of the first corner and the raised corners,
            // and reselects the floor so placing carries on.
            floor.points.remove(floor.countPoints() - 1);
            app.scratch.clear();
            app.selected = floor;
            app.cameraState = 1;
        } else if (app.cameraState == 3) {
            // In state 3 undo first cancels a half-placed opening, then removes the last opening,
            // and with only the floor left goes back to setting the height.
            if (app.selected != null)
                app.selected = null;
            else if (app.measures.size() > 1)
                app.measures.remove(app.measures.size() - 1);
            else
                app.cameraState = 2;
        }
    }
}
