/*
 * Overlays a PlanView, placing its mode and paging buttons and turning touches into plan changes.
 * In 2D, a one-finger drag pans and a pinch scales the shared matrix, which fitToScreen then
 * pushes to planView or replaces with the view's own fit. In GL mode the same gestures change the
 * App instance's pitch, offset and gridSize instead. The mode (floor, wall, 3D) together with
 * planView.layer forms a page sequence that the prev/next buttons or horizontal swipes walk
 * through, and refresh syncs the button states and redraws. planView must be set before touch or
 * button events arrive, because those paths use it.
 */
package com.soltavan.plan.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.scene.Utils;
import app.ui.base.BaseControlView;
import app.ui.dialog.PlanView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.EditTitleActivity;
import com.soltavan.plan.activity.ProjectActivity;
import com.soltavan.plan.app.App;

public class PlanControl extends BaseControlView {
    public PlanControl(Context context, AttributeSet as) {
        super(context, as);
        this.context = context;
        this.app = App.getInstance();
        this.initView();
    }

    /**
     * context must be a ProjectActivity, because its navigation-bar height sets the row.
     */
    public void layoutControls(int width, int height){
        float margin = this.getResources().getDimension(R.dimen.margin_large);
        int buttonSize = (int)this.getResources().getDimension(R.dimen.height_small_button);
        View floorButton = this.findViewById(R.id.btn_mode_floor);
        View wallButton = this.findViewById(R.id.btn_mode_wall);
        View threeButton = this.findViewById(R.id.btn_mode_3d);

        View prevButton = this.findViewById(R.id.btn_prev);
        View nextButton = this.findViewById(R.id.btn_next);

        float gap = buttonSize + margin;
        // The row sits buttonSize plus a medium margin above the navigation bar.
        float y = height - ((ProjectActivity)context).getNavigationBarHeight() - this.getDimension(R.dimen.margin_medium) - buttonSize;
        // Centres three buttons with the middle one on width/2. For example, width 1000,
        // buttonSize 100 and margin 40 give x = 310, 450 and 590.
        float startPos = width/2 - gap - buttonSize/2f;
        this.setViewPosition(floorButton, startPos, y );
        startPos += gap;
        this.setViewPosition(wallButton, startPos, y);
        startPos += gap;
        this.setViewPosition(threeButton, startPos, y);


        // Prev sits at the left margin, and next is right-aligned with the same margin.
        this.setViewPosition(prevButton, margin, y);
        this.setViewPosition(nextButton, width - margin - buttonSize, y);
    }


    /**
     * Copies all nine values on each call; index is a Matrix constant such as MSCALE_X.
     */
    public float getMatrixValue(int index){
        float[] values = new float[9];
        matrix.getValues(values);
        return values[index];
    }

    /**
     * matrix is the live transform. savedMatrix is its snapshot at gesture start, so each move
     * rebuilds from the snapshot instead of adding up small steps.
     */
    public Matrix matrix = new Matrix();
    /**
     * 0 means idle, 1 a one-finger drag and 2 a pinch. fitToScreen does nothing while this is 0.
     */
    int touchMode = 0;
    /**
     * Finger spacing when the second finger landed; later spacings are divided by it to get the
     * zoom factor.
     */
    float pinchDistance = 1.0f;
    private Matrix savedMatrix = new Matrix();
    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();
    private float savedAngle = 0;
    private float savedOffset = 0;
    private float savedZoom = 0;
    /**
     * Once a second finger touches, this stays true until the next ACTION_DOWN, which blocks swipe
     * paging when the gesture ends.
     */
    boolean pinching = false;
    public PlanView planView;
    public int mode = 0; // 0.floor; 1 wall 2 3d


    @Override
    public boolean onTouchEvent (MotionEvent event){
        int action = event.getActionMasked();
        float x = event.getX();
        float y = event.getY();
        float titleHeight = this.getDimension(R.dimen.height_title_plan);
        switch (action){
            // Takes snapshots so that every later move is measured from where the gesture began.
            case MotionEvent.ACTION_DOWN:
                savedMatrix.set(matrix);
                startPoint.set(x, y);
                savedAngle = app.pitch;
                savedOffset = app.offset;
                savedZoom = app.gridSize;
                touchMode = 1;
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinching = true;
                pinchDistance = spacing(event);

                // A spacing of 5px or less is ignored and touchMode stays as it was, which keeps a
                // near-zero divisor out of the zoom factor.
                if (pinchDistance > 5f) {
                    savedMatrix.set(matrix);
                    setMidpoint(midPoint, event);
                    touchMode = 2;
                }

                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Settles the translation back inside the edges and pushes it while touchMode is
                // still non-zero, then goes idle. Moves made by the finger still down are then
                // ignored until a new ACTION_DOWN.
                constrainMatrix();
                fitToScreen();
                touchMode = 0;
                break;

            case MotionEvent.ACTION_UP:
                // A tap that ends in the title strip, having moved under 10dp on both axes, opens
                // the title editor.
                if(y < titleHeight){
                    float distance = x - startPoint.x;
                    if(Math.abs(y - startPoint.y) < Utils.dpToPx(10) && Math.abs(distance) < Utils.dpToPx(10)){
                        openTitleEditor();
                    }
                } else {
                    // Paging by swipe needs the plan at its fitted scale (within 0.05 of
                    // planView.scale), no second finger and a mode other than 3D. A swipe of more
                    // than 30dp with under 60dp of vertical drift fires prev (rightward) or next
                    // (leftward) through a throwaway View carrying that id.
                    if (Math.abs(getMatrixValue(Matrix.MSCALE_X) - planView.scale) < 0.05f && !pinching && mode != 2) {
                        float delx = x - startPoint.x;
                        float dely = y - startPoint.y;
                        if (Math.abs(dely) < Utils.dpToPx(60) && delx > Utils.dpToPx(30)) {
                            View view = new View(this.context);
                            view.setId(R.id.btn_prev);
                            this.onButtonClick(view);
                        } else if (Math.abs(dely) < Utils.dpToPx(60) && delx < -Utils.dpToPx(30)) {
                            View view = new View(this.context);
                            view.setId(R.id.btn_next);
                            this.onButtonClick(view);
                        }
                    }
                    touchMode = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if(planView.isGlMode()){
                    if(touchMode == 1){
                        // A vertical drag drives the angle, clamped to [-90, 0]. A horizontal drag
                        // drives the offset, which is unclamped. Both are divided by
                        // screenWidth/360.
                        float lengthStep = app.screenWidth / 360f;
                        // For example, with screenWidth 1080 the step is 3px per degree, so
                        // dragging down 90px from a saved angle of 0 gives -30.
                        float angle = savedAngle + -(y - startPoint.y) / lengthStep;
                        app.offset = savedOffset + -(x - startPoint.x) / lengthStep;
                        if(angle > 0){
                            angle = 0;
                        }if(angle < -90){
                            angle = -90;
                        }
                        app.pitch = angle;
                    } else if(touchMode == 2){
                        float dist = spacing(event);
                        if(dist > 5f){
                            // Spreading the fingers to twice their start spacing halves gridSize,
                            // for example savedZoom 10 becomes 5, clamped to 0.5..100.
                            float scale = dist / pinchDistance;
                            float gridSize = savedZoom / scale;// 放大时，缩小ratio
                            if(gridSize < 0.5f){
                                gridSize = 0.5f;
                            }
                            if(gridSize > 100){
                                gridSize = 100.f;
                            }
                            app.gridSize = gridSize;
                        }
                    }
                } else {
                    if (touchMode == 1) {
                        // Starting again from the snapshot makes each move's translation relative
                        // to the gesture start.
                        matrix.set(savedMatrix);
                        float originX = getMatrixValue(Matrix.MTRANS_X);
                        float originY = getMatrixValue(Matrix.MTRANS_Y);
                        float originScale = getMatrixValue(Matrix.MSCALE_X);

                        // Panning works only when zoomed in past the fitted scale; otherwise the
                        // move is absorbed and fitToScreen is skipped.
                        if(planView.scale >= originScale) {
                            return true;
                        }

                        float xdiff = event.getX() - startPoint.x;
                        float ydiff = event.getY() - startPoint.y;
                        float unitX = xdiff, unitY = ydiff;

                        float scaleWidth = planView.getSrcWidth() * originScale;
                        float scaleHeight = planView.getSrcHeight() * originScale;

                        // On an axis where the scaled plan is at least as large as the view, the
                        // translation is kept in [-(scaled - view), 0], so no gap opens at an
                        // edge. For example, scaled width 2000, view 1000, originX -900 and xdiff
                        // -300 give unitX -100, landing at -1000. On a smaller axis the drag is
                        // applied as is.
                        if (scaleWidth >= this.getWidth()) {
                            if (originX + xdiff > 0) {
                                unitX = -originX;
                            } else if (originX + xdiff < -(scaleWidth - this.getWidth())) {
                                unitX = -(scaleWidth - this.getWidth()) - originX;
                            } else {
                                unitX = xdiff;
                            }
                        }

                        if (scaleHeight >= this.getHeight()) {
                            if (originY + ydiff > 0) {
                                unitY = -originY;
                            } else if (originY + ydiff < -(scaleHeight - this.getHeight())) {
                                unitY = -(scaleHeight - this.getHeight()) - originY;
                            } else {
                                unitY = ydiff;
                            }
                        }
                        matrix.postTranslate(unitX, unitY);
                    } else if (touchMode == 2) {
                        float dist = spacing(event);
                        if (dist > 5f) {
                            matrix.set(savedMatrix);
                            float scale = dist / pinchDistance;
                            // Scales about the midpoint captured when the second finger landed,
                            // relative to the snapshot.
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }


                    }

                    fitToScreen();
                }
                break;
            default:
                break;
        } // end switch

        return true;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero delay still defers PlanControlTask to a later message on this thread's looper
        // instead of running it inside onSizeChanged.
        new Handler().postDelayed(new PlanControlTask(this, w, h), 0);
    }

    @Override
    public void onButtonClick(View v){
        switch (v.getId()){
            // Next walks floor, wall layer 0 up to the last wall layer, then 3D. With three walls
            // that is floor, 0, 1, 2, 3D. In 3D only refresh runs.
            case R.id.btn_next:
                if(mode == 0){
                    mode = 1;
                    planView.layer = 0;
                } else if(mode == 1 && planView.layer < app.getFirstMeasure().getWallCount() - 1){
                    planView.layer ++;
                } else if(mode == 1 && planView.layer == app.getFirstMeasure().getWallCount() - 1){
                    mode = 2;
                }
                this.refresh();

                break;
            case R.id.btn_prev:
                // Prev walks the same sequence backwards, and 3D returns to the last wall layer.
                // On floor only refresh runs.
                if(mode == 1 && planView.layer != 0){
                    planView.layer --;
                } else if(mode == 1 && planView.layer == 0){
                    mode = 0;
                } else if(mode == 2){
                    mode = 1;
                    planView.layer = app.getFirstMeasure().getWallCount() - 1;
                }
                this.refresh();
                break;
            case R.id.btn_mode_3d:
            case R.id.btn_mode_floor:
            case R.id.btn_mode_wall:
                this.setMode(v.getId());
                break;
            default:
                break;
        }
    }

    /**
     * An unrecognised id leaves mode alone but still resets the layer to 0 and refreshes.
     */
    public void setMode(int id){

        switch (id){
            case R.id.btn_mode_floor:
                mode = 0;
                break;
            case R.id.btn_mode_wall:
                mode = 1;
                break;
            case R.id.btn_mode_3d:
                mode = 2;
                break;
            default:
                break;
        }

        planView.layer = 0;
        this.refresh();
    }

    public void refresh(){
        findViewById(R.id.btn_mode_floor).setSelected(mode == 0);
        findViewById(R.id.btn_mode_wall).setSelected(mode == 1);
        findViewById(R.id.btn_mode_3d).setSelected(mode == 2);

        updateButtons();

        planView.bringViewsToFront();
        planView.refreshImage();
        this.invalidate();
    }

    public void updateButtons(){
        // Assumes the first child is the layout inflated from widget_plan_control that holds prev
        // and next. Prev is disabled on floor, and next is disabled in 3D.
        RelativeLayout rl = (RelativeLayout)getChildAt(0);
        for(int i = 0; i  < rl.getChildCount(); i ++){
            View view = rl.getChildAt(i);
            if(view.getId() == R.id.btn_prev){
                view.setEnabled(mode != 0);

            }else if(view.getId() == R.id.btn_next){
                view.setEnabled(mode != 2);
            }
        }
    }

    /**
     * Applies the same edge clamping as a drag, but to the current translation; only axes where
     * the plan overfills the view are moved. For example, originX 50 gives a shift of -50.
     */
    public void constrainMatrix() {

        float unitX = 0, unitY = 0;
        float originX = getMatrixValue(Matrix.MTRANS_X);
        float originY = getMatrixValue(Matrix.MTRANS_Y);
        float originScale = getMatrixValue(Matrix.MSCALE_X);

        float scaleWidth = planView.getSrcWidth() * originScale;
        float scaleHeight = planView.getSrcHeight() * originScale;

        if(scaleWidth >= this.getWidth()){
            if (originX > 0) {
                unitX = -originX;
            } else if (originX < -(scaleWidth - this.getWidth())) {
                unitX = -(scaleWidth - this.getWidth()) - originX;
            }
        }

        if(scaleHeight >= this.getHeight()){
            if (originY > 0) {
                unitY = -originY;
            } else if (originY < -(scaleHeight - this.getHeight())) {
                unitY = -(scaleHeight - this.getHeight()) - originY;
            }
        }
        matrix.postTranslate(unitX, unitY);
    }

    /**
     * Above the fitted scale the matrix is pushed to planView as is. At or below it, planView
     * refits itself through updateScale, so zooming out below the fit snaps back.
     */
    void fitToScreen(){
        if (touchMode == 0) {
            return;
        }

        float[] values = new float[9];
        matrix.getValues(values);
        if (planView.scale < values[Matrix.MSCALE_X]){
            planView.setImageMatrix(matrix);
        } else {
            planView.updateScale(this.getWidth(), this.getHeight());
        }
    }


    void initView() {
        LinearLayout.inflate(context, R.layout.widget_plan_control, this);
        updateButtons();
    }

    /**
     * Gives planView to the ProjectActivity and starts EditTitleActivity with the current project
     * name under EXTRA_NAME, using request code 4.
     */
    void openTitleEditor() {
        Activity activity = (Activity) context;
        ((ProjectActivity) context).planView = planView;

        Intent intent = new Intent(context, EditTitleActivity.class);
        intent.putExtra("EXTRA_NAME", planView.project.getName());
        activity.startActivityForResult(intent, 4);
    }




    /**
     * Uses only the first two pointers, so extra fingers are ignored.
     */
    private void setMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
