/*
 * Custom-drawn button whose look is picked by a shape code read from XML attributes: a shadowed
 * circle, a bordered rounded rectangle or a shadowed bar. The constructors set up paints via
 * initPaints, onSizeChanged derives the centre, radius and shadow from the view size, and draw
 * paints the chosen shape, an optional caption in the bottom quarter and then the base View
 * drawing. Selected, enabled and view id change colours and alpha on each draw. Public offset,
 * drag and move fields are held for other code to read and set.
 */
package com.soltavan.plan.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.ar.MarkerShape;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;

public class ShadowButton extends View {
    private Paint shadowPaint, fillPaint, borderPaint, textPaint;
    private Context context;
    private float centerX, centerY, radius;

    /**
     * Stays TRANSPARENT when no attributes are read, which matches none of the drawn branches, so
     * only the caption and base drawing appear.
     */
    private int shape = MarkerShape.TRANSPARENT.getCode();

    private String text;
    public float offsetX;
    public float offsetY;
    private Bitmap icon;
    private App app;
    public boolean dragging;
    public int moveX;
    public int moveY;

    /**
     * Must run before draw or onSizeChanged, which use the paints and the context set here.
     */
    public void initPaints(Context context) {
        app = App.getInstance();
        this.context = context;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setStrokeWidth(0);

        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        shadowPaint.setStrokeWidth(0);
        // Software layer so that the shadow layer later set on shadowPaint is rendered for shapes,
        // not just text.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Utils.dpToPx(1));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.STROKE);
        // The caption is drawn with a thin stroked outline rather than a solid fill.
        textPaint.setStrokeWidth(Utils.dpToPx(0.4f));

        textPaint.setTextSize(this.context.getResources().getDimension(R.dimen.textsize_ultra_small));
    }


    @Override
    public void draw(Canvas canvas) {

        try {
            // Shadow radius, used to shrink the circle and inset the bar so the blur stays inside
            // the view; for a 100 px square and a 4 px radius the circle has radius 46.
            float radSh = (context.getResources().getDimension(R.dimen.radius_shadow));
            if (isPressed()) {
                fillPaint.setColor(Color.argb(255, 220, 220, 220));
            } else {
                fillPaint.setColor(Color.WHITE);
            }
            if (shape == MarkerShape.OVAL.getCode()) {
                // The new-item button keeps its own colour whether or not it is selected; other
                // buttons turn to the selected colour only when selected.
                if (this.getId() == R.id.btn_new) {
                    shadowPaint.setColor(context.getColor(R.color.background_btn_new));

                } else if (isSelected()){
                    shadowPaint.setColor(context.getColor(R.color.selected));
                } else {
                    shadowPaint.setColor(context.getColor(R.color.white));
                }
                // The circle itself is drawn with shadowPaint, so its colour and shadow both come
                // from that paint.
                canvas.drawCircle(centerX, centerY, radius - radSh, shadowPaint);
            } else if (shape == MarkerShape.RECTANGLE.getCode()) {
                // Fills the whole canvas white, then strokes a 2 dp grey border over the same 5 dp
                // rounded rect, leaving fillPaint in stroke style for later draws.
                float radius = Utils.dpToPx(5);
                RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(Color.WHITE);
                canvas.drawRoundRect(rect, radius, radius, fillPaint);
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(Utils.dpToPx(2));
                fillPaint.setColor(Color.GRAY);
                canvas.drawRoundRect(rect, radius, radius, fillPaint);

            } else if (shape == MarkerShape.BAR.getCode()) {
                // Inset by the shadow radius on every side so the blur around the 10 dp rounded
                // bar fits the view.
                RectF rect = new RectF(radSh, radSh, canvas.getWidth() - radSh, canvas.getHeight() - radSh);
                shadowPaint.setColor(Color.WHITE);
                float radius = Utils.dpToPx(10);
                canvas.drawRoundRect(rect, radius, radius, shadowPaint);

                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(Utils.spToPx(2));
                fillPaint.setColor(context.getResources().getColor(R.color.dark_gray));


            }
            // Alpha applies to the whole view, so a disabled button is drawn at 20 percent
            // opacity.
            if (isEnabled()) {
                setAlpha(1);
            } else {
                setAlpha(0.2f);
            }

            if (text != null) {
                if (isEnabled()) {
                    textPaint.setColor(Color.BLACK);
                } else {
                    textPaint.setColor(Color.GRAY);
                }
                // Caption band is the bottom quarter of the view; for a height of 80 it spans y 60
                // to 80.
                RectF rect = new RectF(0, getHeight() * 0.75f, getWidth(), getHeight());
                Utils.drawTextCentered(text, Utils.toRect(rect), textPaint, canvas);
                Utils.logWarn("getHeight:%d, canvas.getHeight:%d", getHeight(), canvas.getHeight());
            }


        } catch (Resources.NotFoundException ex) {
            Utils.logError(ex.getMessage());
        }
        // The base View drawing runs after the custom shapes, so anything it paints lands on top
        // of them.
        super.draw(canvas);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division happens before the float widening, so an odd width of 101 gives a
        // centre of 50.
        centerX = w / 2;
        centerY = h / 2;
        // Use smallest dimension
        radius = Math.min(w, h) / 2;
        // Shadow blur uses the same radius as the inset in draw, with no x or y offset, so it
        // spreads evenly around the shape.
        shadowPaint.setShadowLayer(context.getResources().getDimension(R.dimen.radius_shadow), 0, 0, context.getResources().getColor(R.color.shadow));


    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Redraw so the selected colour of oval buttons shows at once.
        invalidate();
    }

    /**
     * Built without attributes, so the shape stays TRANSPARENT.
     */
    public ShadowButton(Context context) {
        super(context);
        initPaints(context);
    }

    public ShadowButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
        // The indices passed to the getters below follow the order of this array: shape, text,
        // bitmap, move x, move y.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, new int[]{R.attr.shape_ex, android.R.attr.text, R.attr.bitmap_id, R.attr.move_x, R.attr.move_y});
        // An absent shape attribute falls back to OVAL, unlike the TRANSPARENT default of the
        // other constructors.
        shape = typedArray.getInt(0, MarkerShape.OVAL.getCode());

        CharSequence chSequence = typedArray.getText(1);
        if (chSequence != null) text = chSequence.toString();

        int bitmap_id = typedArray.getResourceId(2, 0);
        // A resource id of 0 means no bitmap attribute was given, so no icon is decoded.
        if (bitmap_id != 0) {
            icon = BitmapFactory.decodeResource(context.getResources(), bitmap_id);
        }
        moveX = typedArray.getInt(3, 0);
        moveY = typedArray.getInt(4, 0);
        // The typed array must be recycled once all values have been read.
        typedArray.recycle();
    }

    /**
     * Neither passes defStyleAttr on nor reads the attributes, so the shape stays TRANSPARENT and
     * no caption or move values are set.
     */
    public ShadowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        initPaints(context);
    }


}
