/*
 * Draws the bottom control panel of the AR measuring screen and places its buttons: the panel
 * shows an icon and step text chosen by app.cameraState, and button clicks flip shared flags on
 * the App singleton or call into the activity. While registered with a GravityTracker (setListener
 * in onStart, stop in onStop), it writes smoothed pitch and roll into app. Touch handling records
 * drag origins and converts drags into app.pitch and app.offset. Button placement lives in
 * layoutControls, which runs directly from updateButtonVisibility and again, posted through
 * ControlResizeTask, after each size change. Each draw paints the panel before the children, so
 * buttons sit on top of it.
 */
package app.ar.measure;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import app.math.AngleAverager;
import app.scene.GravityTracker;
import app.scene.Utils;
import app.ui.base.BaseControlView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.MainActivity;
import com.soltavan.plan.widget.ItemIconView;
import com.soltavan.plan.widget.ShadowButton;

public class ControlView extends BaseControlView implements GravityTracker.OrientationListener {

    /**
     * Three smoothers, each built with 10 in initViews; onOrientation reads only index 1 for pitch
     * and index 2 for roll.
     */
    public AngleAverager[] sensors = new AngleAverager[3];
    private GravityTracker gravityTracker;
    private Paint fillPaint;
    private Paint shadowPaint;
    private Paint textPaint;
    /**
     * Where the current gesture started; ACTION_MOVE measures offsets from this point, not from
     * the previous event.
     */
    private PointF touchDownPoint = new PointF();
    /**
     * Values of app.pitch and app.offset captured on ACTION_DOWN, so a drag adds to where the
     * gesture began instead of accumulating per move event.
     */
    private float dragStartY = 0;
    private float dragStartX = 0;
    private PointF lastTouchPoint = new PointF();

    /**
     * initViews must run first because it inflates the child layout that updateButtonVisibility
     * walks; the tracker is created afterwards but only receives this view as listener in onStart.
     */
    public ControlView(Context context) {
        super(context);
        initViews();
        initGravityTracker();
    }

    private void initGravityTracker() {

        // The context is cast to Activity, so constructing this view with any other Context throws
        // ClassCastException.
        gravityTracker = new GravityTracker((Activity) context);
    }



    private void initViews() {

        setId(R.id.controlView);

        // Inflates view_control into this LinearLayout; updateButtonVisibility casts the first
        // child to RelativeLayout and setViewPosition expects RelativeLayout params, so the layout
        // root must be a RelativeLayout.
        inflate(context, R.layout.view_control, this);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setColor(Color.WHITE);
        fillPaint.setStyle(Style.FILL);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Style.FILL);
        shadowPaint.setColor(Color.WHITE);
        // A software layer is used so the shadow layer set on shadowPaint below is drawn around
        // the panel's rounded rectangle.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);
        shadowPaint.setShadowLayer(context.getResources().getDimension(R.dimen.radius_shadow), 0, 0, context.getResources().getColor(R.color.shadow));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Style.FILL);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(context.getResources().getDimension(R.dimen.textsize_medium));


        // Each new ControlView resets both shared flags, and the plane button's selected state is
        // set to match app.enabled so the toggle in onButtonClick starts in step with the flag.
        app.locked = false;
        app.enabled = true;

        View planeButton = findViewById(R.id.btn_plane);
        planeButton.setSelected(app.enabled);

        for (int i = 0; i < sensors.length; i++) {
            sensors[i] = new AngleAverager(10);
        }
        // Before the first layout getWidth and getHeight are 0, so the positions set here are
        // provisional; ControlResizeTask repeats the layout once the real size is known.
        updateButtonVisibility();


    }

    /**
     * Bottom strip height_control_panel tall across the full width, inset 5dp on every side.
     * Example: a 1080x1920 view, a 200px panel and 5dp = 15px give (15, 1735, 1065, 1905).
     */
    private RectF getControlPanelRect() {
        RectF rc = new RectF(0, getHeight() - getDimension(R.dimen.height_control_panel), getWidth(), getHeight());
        rc.inset(Utils.dpToPx(5), Utils.dpToPx(5));
        return rc;
    }

    private RectF getIconRc() {
        RectF controlPanelRect = getControlPanelRect();
        float iconSize = getDimension(R.dimen.width_medium_button);

        // The square icon is centered vertically and kept the same distance from the panel's left
        // edge. Example: panel height 170 and icon 120 give padding 25, so the icon spans left+25
        // to left+145.
        float padding = (controlPanelRect.height() - iconSize) / 2;
        return new RectF(controlPanelRect.left + padding, controlPanelRect.top + padding, controlPanelRect.left + padding + iconSize, controlPanelRect.top + padding + iconSize);
    }

    private String getStepText() {
        // camera steps: 0 surface search, 1 floor, 2 height, 3 door
        switch (app.cameraState) {
            case 0:
                return getString(R.string.find_surface);
            case 1:
                return getString(R.string.measure_floor);
            case 2:
                return getString(R.string.measure_height);
            case 3:
                return getString(R.string.measure_door);
        }
        // Any other cameraState yields an empty string, so no step text is drawn.
        return "";
    }



    /**
     * Azimuth is not used; gravityZ is stored unsmoothed.
     */
    @Override
    public void onOrientation(float azimuth, float pitch, float roll, float gravityZ) {
        // Touch drags also write pitch, so the next orientation callback replaces any drag
        // value. Roll is smoothed before its sign is flipped.
        this.app.pitch=(float) sensors[1].smooth(pitch);
        this.app.roll=(float) sensors[2].smooth(roll);
        this.app.gravityZ = gravityZ;
        this.app.roll = -this.app.roll;
    }

    @Override
    public void onStop() {

        // Any exception from stopping the tracker is logged and swallowed so onStop always returns
        // normally.
        try {
            gravityTracker.stop();
        } catch(Exception e) {
            Utils.logError(e.getMessage());
        }

    }


    @Override
    public void onStart() {



        try {
            // Only registration happens here; failures, including SecurityException, are logged
            // and not rethrown.
            gravityTracker.setListener(this);
        } catch(SecurityException e) {
            Utils.logError(e.getMessage());
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }

    }

    @Override
    public void draw(Canvas canvas) {

        // Errors while painting the panel are logged so super.draw still paints the child buttons,
        // which land on top of the panel.
        try {
            drawControlPanel(canvas);
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
        super.draw(canvas);
    }

    public void updateButtonVisibility() {
        // Assumes the inflated RelativeLayout is child 0 of this view.
        RelativeLayout view = (RelativeLayout) getChildAt(0);


        for(int i=0;i<view.getChildCount();i++) {
            View object =view.getChildAt(i);
            if(!(object instanceof  ShadowButton )) continue;
            // Undo, new-door and done are shown in every state and other ShadowButtons are hidden.
            // Children that are not ShadowButtons are left unchanged.
            int visible=INVISIBLE;
            int id=object.getId();
            if(id==R.id.btn_new_door) {
                if(app.cameraState==3) {
                    visible= VISIBLE;
                }
            }

            if(id==R.id.btn_undo|| id==R.id.btn_new_door||id==R.id.btn_done) {
                visible=VISIBLE;
            }



            object.setVisibility(visible);
        }
        // Visibility changes are followed by a fresh layout and redraw using the current size.
        layoutControls(getWidth(),getHeight());
        invalidate();

    }

    @Override
    public void onButtonClick(View button) {
        // Plane and layer are toggles: each click inverts app.enabled or app.locked and mirrors
        // the new value into the button's selected state.
        switch(button.getId()) {
            case R.id.btn_plane:
                if(app.enabled) {
                    app.enabled = false;
                    button.setSelected(false);
                } else {
                    app.enabled = true;
                    button.setSelected(true);
                }
                break;
            case R.id.btn_new_door:
                // Starting a new door is delegated straight to the activity.
                MainActivity activity= app.getActivity();
                activity.startNewDoor();
                break;

            case R.id.btn_layer:
                if(app.locked) {
                    app.locked = false;
                    button.setSelected(false);
                } else {
                    app.locked = true;
                    button.setSelected(true);
                }
                break;
            case R.id.btn_done:
                // Done is queued for the AR frame loop to handle later rather than acted on here.
                app.getActivity().arSurface.pendingEvents.offer(R.id.btn_done);
                break;
        }
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The Handler binds to the current thread's Looper, the UI thread here, and a 0 ms delay
        // runs ControlResizeTask after onSizeChanged and the current message finish, with the new
        // w and h captured.
        Handler handler = new Handler();
        handler.postDelayed(new ControlResizeTask(this,w,h), 0);

    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {

        int action = e.getActionMasked();
        float x = e.getX();
        float y = e.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:

                touchDownPoint.set(x, y);
                // Vertical drags adjust pitch and horizontal drags adjust app.offset, both
                // measured from these starting values.
                dragStartY = app.pitch;
                dragStartX = app.offset;

                break;
            case MotionEvent.ACTION_MOVE:
                // d is pixels per unit: a screenWidth of 720 gives d = 2, so a 100px drag
                // adds 50. A screenWidth of 0 makes the result infinite or NaN.
                float d = app.screenWidth / 360f;
                app.pitch = dragStartY
                        + (y - touchDownPoint.y) / d;
                app.offset = dragStartX + (x - touchDownPoint.x) / d;

                break;
        }

        // Returns false for every event, so this view never consumes touches.
        return false;
    }


    /**
     * Positions buttons by setting left and top margins in the RelativeLayout. The bottom-row
     * buttons use the passed w and h, while the panel buttons use getControlPanelRect, which reads
     * getWidth and getHeight, so the two groups follow different size sources.
     */
    public void layoutControls(int w, int h)
    {

        float margin = getResources().getDimension(R.dimen.margin_medium);

        int buttonSize =(int) getResources().getDimension(R.dimen.height_small_button);
        View sideButtonContainer = findViewById(R.id.btn_layer);



        View planeButton = findViewById(R.id.btn_plane);
        View undoButton = findViewById(R.id.btn_undo);
        View newDoorButton = findViewById(R.id.btn_new_door);
        View doneButton = findViewById(R.id.btn_done);

        // Eingabe-Panel unten

        float bottomButtonBottom = h-getDimension(R.dimen.height_control_panel)-margin;


        setViewPosition(newDoorButton, margin + buttonSize + margin, bottomButtonBottom-buttonSize);




        // The small-button row sits one margin above the panel; layer is flush right and plane one
        // button plus margin to its left. Example: w 1080, button 120, margin 30 give layer left
        // 930 and plane left 780.
        setViewPosition(sideButtonContainer, w -buttonSize -margin, bottomButtonBottom-buttonSize);
        setViewPosition(planeButton, w -buttonSize -margin -buttonSize-margin, bottomButtonBottom-buttonSize);


        RectF panelRect = getControlPanelRect();
        RectF iconRc = getIconRc();
        float newSize = getDimension(R.dimen.width_medium_button);
        float padding= (panelRect.height() - newSize) / 2;

        // Panel buttons are laid out right to left inside the panel, each spaced by the same
        // padding as the icon. Example: panel right 1065, padding 25, size 120 give done at 920,
        // undo at 775 and new door at 630.
        float buttonX=panelRect.right-padding- newSize;
        float buttonY=iconRc.top;
        setViewPosition(doneButton, buttonX, buttonY);
        buttonX-=(padding+newSize);
        setViewPosition(undoButton, buttonX, buttonY);
        buttonX-=(padding+newSize);
        setViewPosition(newDoorButton, buttonX, buttonY);

    }

    public void drawControlPanel(Canvas canvas) {


        RectF panelRect = getControlPanelRect();
        float radius = Utils.dpToPx(10);
        // Rounded 10dp panel drawn with shadowPaint, so it is white with the shadow around it.
        canvas.drawRoundRect(panelRect, radius, radius, shadowPaint);

        RectF iconRc = getIconRc();


        // States 0 to 2 use a bitmap icon, decoded from resources on every draw; state 3 draws the
        // icon for app.openingType; other states draw no icon.
        switch (app.cameraState) {
            case 0:
            case 1:
            case 2:
                int res = R.drawable.ic_btn_measure_height;
                if (app.cameraState == 0) {
                    res = R.drawable.ic_btn_surface;
                } else if (app.cameraState == 1) {
                    res = R.drawable.ic_btn_floor;
                }
                Bitmap imgButton = BitmapFactory.decodeResource(context.getResources(), res);
                canvas.drawBitmap(imgButton, null, iconRc, fillPaint);
                break;
            case 3:
                ItemIconView.drawIcon(app.openingType, iconRc, canvas);
                break;

        }
        String stepText = getStepText();
        // Step text box starts one medium margin right of the icon, is 200dp wide and matches the
        // icon's height.
        RectF textRc = new RectF(iconRc.right + getDimension(R.dimen.margin_medium), iconRc.top, iconRc.right + getDimension(R.dimen.margin_medium) + Utils.dpToPx(200), iconRc.bottom);
        Utils.drawTextLeft(stepText, Utils.toRect(textRc), textPaint, canvas);

        // Enabled state is refreshed on each draw: new door only in state 3, done in every state
        // except 0 and 1.
        setButtonEnabled(R.id.btn_new_door, app.cameraState == 3);
        setButtonEnabled(R.id.btn_done, app.cameraState != 0 && app.cameraState != 1);


    }

    /**
     * Ids not found in this view are ignored.
     */
    public void setButtonEnabled(int resId, boolean enabled) {
        View v = findViewById(resId);

        if(v!=null) {
            v.setEnabled(enabled);
        }
    }



}
