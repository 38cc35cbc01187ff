/*
 * Draws guidance on top of the AR screen: a collapsible tip band with rotating hint text, a toggle
 * strip with an open or close label, a hand bitmap circling the center while a surface is searched
 * for, and a pill-shaped badge for app.notifier messages. Everything is read from the App
 * singleton at draw time (mode, cameraState, startTime, notifier, selection), and draw runs the
 * tip box, hand animation and badge in that order before the children. The paints are shared
 * across these steps, so each step sets the color and size it needs. Only a tap on the toggle
 * strip invalidates the view here, so the animation and percentage advance only when redraws come
 * from elsewhere.
 */
package app.ar.measure;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import app.scene.Utils;
import app.ui.base.BaseControlView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.MainActivity;

public class InfoView extends BaseControlView {

    /**
     * Drives the tip band height in both drawTipBox and getControlRect, so drawing and hit testing
     * agree on where the toggle strip is.
     */
    private boolean tipExpanded = true;
    private Paint infoTextPaint;
    private Paint outlineTextPaint;
    private Bitmap handTapBitmap;
    private Bitmap handFindBitmap;

    private Paint iconPaint;
    private Paint labelPaint;
    private Paint tipBackgroundPaint;
    private TextPaint tipTextPaint;
    /**
     * Incremented once per hand-animation draw; its remainder mod 30 selects the animation frame.
     */
    private int frameCounter;

    private Paint shadowPaint;


    public InfoView(Context context) {
        super(context);
        setId(R.id.view_info);
        iconPaint = new Paint();
        iconPaint.setAntiAlias(true);
        iconPaint.setColor(Color.BLACK);
        iconPaint.setStrokeWidth(Utils.spToPx(1));

        labelPaint = new Paint();
        labelPaint.setAntiAlias(true);
        labelPaint.setColor(Color.BLACK);
        labelPaint.setStyle(Style.FILL);
        labelPaint.setTextSize(getDimension(R.dimen.textsize_small));

        tipBackgroundPaint = new Paint();
        tipBackgroundPaint.setAntiAlias(true);
        tipBackgroundPaint.setColor(Color.WHITE);
        tipBackgroundPaint.setStyle(Style.FILL);
        tipBackgroundPaint.setStrokeWidth(0);


        tipTextPaint = new TextPaint();
        tipTextPaint.setAntiAlias(true);
        tipTextPaint.setColor(Color.BLACK);
        tipTextPaint.setTextSize(getDimension(R.dimen.textsize_small));

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Style.FILL);
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);
        shadowPaint.setShadowLayer(context.getResources().getDimension(R.dimen.radius_shadow), 0, 0, context.getColor(R.color.shadow));

        infoTextPaint = new Paint();
        infoTextPaint.setAntiAlias(true);
        infoTextPaint.setTextSize(context.getResources().getDimension(R.dimen.textsize_info));
        infoTextPaint.setColor(Color.BLACK);
        infoTextPaint.setStrokeWidth(Utils.spToPx(1));
        infoTextPaint.setStyle(Style.FILL);

        outlineTextPaint = new Paint();
        outlineTextPaint.setAntiAlias(true);
        outlineTextPaint.setTextSize(context.getResources().getDimension(R.dimen.textsize_info));
        outlineTextPaint.setColor(Color.WHITE);
        outlineTextPaint.setStyle(Style.STROKE);
        outlineTextPaint.setStrokeWidth(Utils.spToPx(3));

        // Decoded once here and reused on each frame.
        handFindBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_hand_find);
        handTapBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_hand_tap);

    }




   private void drawTipBox(Canvas canvas) {
       // Collapsed, the band has height 0 and the toggle strip moves to the top edge.
       float tipHeight=tipExpanded?getDimension(R.dimen.height_tip_message):0;
        // labelPaint is shared with drawCounterBadge, which sets it to black and medium size, so
        // the color and size are reset here on each draw.
        labelPaint.setColor(Color.WHITE);
        labelPaint.setTextSize(getDimension(R.dimen.textsize_small));

        RectF controlRect=getControlRect();

        // Expanded, the band background is the warning color in mode 2 and white otherwise.
        if(tipExpanded) {
            RectF tipRect = new RectF(0, 0, getWidth(), tipHeight);
            // mode 2: warning
            if (app.mode== 2) {
                tipBackgroundPaint.setColor(context.getColor(R.color.background_tip_warn));
            } else {
                tipBackgroundPaint.setColor(Color.WHITE);
            }
            canvas.drawRect(tipRect, tipBackgroundPaint);

            MainActivity activity = app.getActivity();
            // Tip text appears only when the activity reports a stack size of 0; otherwise the
            // band is drawn empty.
            if (activity.getStackSize() == 0) {
                float controlHeight = getDimension(R.dimen.height_control_panel);
                RectF rc = new RectF(0, 0 ,getWidth(), 0 + tipHeight);
                String tip = getTipString();
                // Text area is inset 10dp from the sides and 5dp from the top and bottom of the
                // band.
                rc.inset(Utils.dpToPx(10), Utils.dpToPx(5));
                drawMultilineText(tip, rc, Color.BLACK, canvas);
            }
            // The label is right-aligned one medium margin in from the right edge; the same strip,
            // from getControlRect, is the tap target in onTouchEvent.
            controlRect.right-=getDimension(R.dimen.margin_medium);
            Utils.drawTextRight(getString(R.string.close_tip), Utils.toRect(controlRect), labelPaint, canvas);
        } else {
            controlRect.right-=getDimension(R.dimen.margin_medium);
            Utils.drawTextRight(getString(R.string.open_tip), Utils.toRect(controlRect), labelPaint, canvas);
        }
    }


    /**
     * Shown only while app.notifier.duration is positive; nothing here counts it down.
     */
    private void drawCounterBadge(Canvas canvas) {
        if (app.notifier.duration > 0) {
            float centerX = getWidth() / 2f;
            float centerY = getHeight() / 4f;
            canvas.save();
            String text = app.notifier.label;
            labelPaint.setTextSize(getDimension(R.dimen.textsize_medium));

            float textWidth = getTextWidth(labelPaint, text);
            float textHeight = getTextHeight(labelPaint, text);

            // The pill is 1.5 text heights tall, and each end is a circle of that diameter
            // centered on an edge of the text. Example: text 200 wide and 40 high gives 60px caps
            // and a pill 260 wide.
            float buttonWidth = 1.5f * textHeight;
            float buttonHeight = buttonWidth;

            RectF leftArc = new RectF(centerX - textWidth / 2 - buttonWidth / 2, centerY - buttonHeight / 2, centerX - textWidth / 2 + buttonWidth / 2, centerY + buttonHeight / 2);
            RectF rightArc = new RectF(centerX + textWidth / 2 - buttonWidth / 2, centerY - buttonHeight / 2, centerX + textWidth / 2 + buttonWidth / 2, centerY + buttonHeight / 2);
            Path path = new Path();
            // Arcs start at 90° (bottom) and 270° (top) and sweep 180° clockwise, giving the left
            // and right halves; the lines join them along the top and bottom.
            path.moveTo(centerX - textWidth / 2, centerY + buttonHeight / 2);
            path.addArc(leftArc, 90, 180);
            path.lineTo(centerX + textWidth / 2, centerY - buttonHeight / 2);
            path.addArc(rightArc, 270, 180);
            path.lineTo(centerX - textWidth / 2, centerY + buttonHeight / 2);
            path.close();
            tipBackgroundPaint.setColor(Color.WHITE);
            canvas.drawPath(path, tipBackgroundPaint);

            labelPaint.setColor(Color.BLACK);

            // Text box spans between the two cap centers, the width of the text itself.
            RectF rc = new RectF(leftArc.right, leftArc.top, rightArc.left, rightArc.bottom);
            Utils.drawTextInRectF(text, rc, labelPaint, canvas);
            canvas.restore();
        }
    }

    /**
     * Strip height_tip_control tall directly under the tip band, or at the top when collapsed.
     */
    private RectF getControlRect() {

        float h = getDimension(R.dimen.height_tip_control);
        float tipHeight=tipExpanded?getDimension(R.dimen.height_tip_message):0;

        RectF rc = new RectF(0, tipHeight, getWidth(), tipHeight+h);

        return rc;
    }

    /**
     * Percent of a 5-second span since app.startTime, not clamped: 2.5 s reads 50% and 7.5 s reads
     * 150%. A startTime of 0 means not started and gives null.
     */
    private String getDetectPlaneText() {
        if (app.startTime == 0) return null;
        float fDuration = (System.currentTimeMillis() - app.startTime) / 5000f;
        int percent = (int) (fDuration * 100);


        return String.format("%d%%", percent);
    }

    /**
     * Wraps text to rc's width, centers each line, and centers the block vertically using the
     * whole string's bounds height as one line's height, nudged up 3dp. Example: 3 lines of 30px
     * in a rect centered at 100 start at 55.
     */
    public void drawMultilineText(String text, RectF rc, int color, Canvas canvas) {
        tipTextPaint.setTextSize(getDimension(R.dimen.textsize_tip));
        tipTextPaint.setColor(Color.BLACK);
        StaticLayout textLayout = new StaticLayout(text,(TextPaint) tipTextPaint,  (int)rc.width(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        canvas.save();
        float lineHeight= getTextHeight(tipTextPaint,text);
        int lines=textLayout.getLineCount();
        float top=rc.centerY()-lines*lineHeight/2;
        canvas.translate(rc.left,top-Utils.dpToPx(3));
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public void onStart() {


    }

    @Override
    public void onStop() {

    }

    /**
     * The badge is drawn after the hand so it overlaps it; any error is logged and super.draw
     * still runs.
     */
    @Override
    public void draw(Canvas canvas) {
        try {
            drawTipBox(canvas);
            drawHandAnimation(canvas);
            drawCounterBadge(canvas);
        } catch(Exception e) {
            Utils.logError(e.getMessage());
        }


        super.draw(canvas);
    }

    /**
     * Mode takes precedence over cameraState. Hints rotate every 5 seconds among three variants:
     * at 12,000 ms curTime is 2, so variant 2 shows, and at 15,000 ms it wraps to variant 0.
     */
    public String getTipString() {
        long curTime = System.currentTimeMillis() / 5000;
        // Logs on every call, which is every draw of an expanded tip with an empty stack.
        Utils.logWarn("tick:%d", curTime);

        // mode 1: searching for a surface, mode 2: warning
        switch(app.mode) {
            case 1:
                // curTime is non-negative, so the remainder is always 0 to 2 and mode 1 always
                // returns here.
                switch ((int) (curTime % 3)) {
                    case 0:
                        return getString(R.string.tip_search_surface_0);
                    case 1:
                        return getString(R.string.tip_search_surface_1);
                    case 2:
                        return getString(R.string.tip_search_surface_2);
                }
                // falls through
            case 2:
                switch ((int) (curTime % 3)) {
                    case 0:
                        return getString(R.string.tip_surface_paused_0);
                    case 1:
                        return getString(R.string.tip_surface_paused_1);
                    case 2:
                        return getString(R.string.tip_surface_paused_2);
                }
            // Other modes fall through to the cameraState tips.
            default:
        }
        switch (app.cameraState) {
            case 2:
                return getString(R.string.tip_measure_height);
            case 3:
                // In state 3 the tip depends on dirtyFlag and, once set, on whether app.selected
                // is null.
                if (!app.dirtyFlag) {
                    return getString(R.string.tip_measure_door);
                } else {
                    if (app.selected == null) {
                        return getString(R.string.tip_measure_door_start);
                    } else {
                        return getString(R.string.tip_measure_door_end);
                    }
                }
            case 1:
                return getString(R.string.tip_measure_floor);
        }
        // State 0 and any unlisted state give an empty tip.
        return "";
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        float x = e.getX();
        float y = e.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                RectF rc=getControlRect();
                // Negative inset grows the strip 5dp above and below, enlarging the tap target.
                rc.inset(0,-Utils.dpToPx(5));
                // A tap inside the strip toggles the band, redraws and consumes the event; any
                // other down falls through to the break and returns false.
                if(rc.contains(x,y)) {
                    tipExpanded=!tipExpanded;
                    this.invalidate();
                    return(true);
                }
            case MotionEvent.ACTION_UP:
                break;
        }

        return false;
    }

    /**
     * Runs only with an empty activity stack and in mode 1.
     */
    public void drawHandAnimation(Canvas canvas) {
        MainActivity activity = app.getActivity();
        if (activity.getStackSize() != 0) return;
        if(app.mode!=1) return;

        float radius = Utils.dpToPx(60);


        // Hand bitmap rect is 120dp square, centered on the canvas.
        RectF handRc = new RectF(canvas.getWidth() / 2f - radius, canvas.getHeight() / 2f - radius, canvas.getWidth() / 2f + radius, canvas.getHeight() / 2f + radius);
        frameCounter++;
        // 30 frames per revolution at 12° each around a 30dp circle; frame 0 sits straight above
        // center (dx 0, dy -30dp) and frame 15 straight below (dx 0, dy +30dp).
        int frame = frameCounter % 30;
        float fRadius = Utils.dpToPx(30);

        // 12 degrees per frame, converted to radians
        float angle=frame*12f*0.017453292f;
        float dx=fRadius*(float)Math.sin(angle);
        float dy=fRadius*(float)-Math.cos(angle);
        RectF animationRc = new RectF(handRc);
        animationRc.offset(dx,dy);
        canvas.drawBitmap(handFindBitmap, null, animationRc, iconPaint);
        if (app.startTime != 0) {

            // Since radius is positive this is handRc.bottom; the percentage sits a large margin
            // below the hand's unmoved rectangle in a 20dp-high box.
            float bottom = Math.max(handRc.top, handRc.bottom);
            RectF rc = new RectF(handRc.left, bottom + getDimension(R.dimen.margin_xlarge), handRc.right, bottom + getDimension(R.dimen.margin_xlarge) + Utils.dpToPx(20));
            // iconPaint is reconfigured as white fill text here and keeps those settings for later
            // frames.
            iconPaint.setStyle(Style.FILL);
            iconPaint.setColor(Color.WHITE);
            iconPaint.setTextSize(getDimension(R.dimen.textsize_small));

            Utils.drawTextCentered(getDetectPlaneText(), Utils.toRect(rc), iconPaint, canvas);


        }
    }


}
