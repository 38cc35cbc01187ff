/*
 * Draws a name centred in a title-height strip at the top of the view, with a pencil bitmap just
 * right of the text. Both constructors build the paints and decode the icon in initPaints, so they
 * exist before any onDraw. setName only stores the string without invalidating, and a null name
 * draws nothing.
 */
package com.soltavan.plan.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.scene.Utils;
import app.ui.base.BaseAppView;

import com.soltavan.plan.R;

public class NameBar extends BaseAppView {
    public NameBar(Context context) {
        super(context);
        initPaints();
    }
    public NameBar(Context context, AttributeSet as) {
        super(context, as);
        initPaints();
    }
    void initPaints() {
        this.titlePaint = new Paint();
        this.titlePaint.setAntiAlias(true);
        this.titlePaint.setStyle(Paint.Style.FILL);
        // getDimension returns the text size already converted to pixels.
        this.titlePaint.setTextSize(context.getResources().getDimension(R.dimen.textsize_title));

        this.borderPaint = new Paint();
        this.borderPaint.setAntiAlias(true);
        this.borderPaint.setStyle(Paint.Style.STROKE);
        this.borderPaint.setStrokeWidth(Utils.dpToPx(1));
        this.borderPaint.setColor(Color.RED);
        this.pencilIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_btn_pencil);
    }

    @Override
    public void onDraw(Canvas canvas) {
        try{
            if (this.name == null)
                return;
            // The pencil is a square whose side comes from the small-button height dimension.
            float pencilWidth = this.getDimension(R.dimen.height_small_button);
            float titleWidth = this.getTextWidth(this.titlePaint, this.name);
            float titleHeight = this.getDimension(R.dimen.height_title_plan);
            RectF namerect = new RectF(0,0,this.getWidth(), titleHeight);

            Utils.drawTextCentered(this.name, Utils.toRect(namerect), this.titlePaint, canvas);

            // The square starts 5dp past the right end of the centred title and is vertically
            // centred on the strip. For example, width 400 and title width 100 put its left edge
            // at 200 + 50 + 5dp.
            RectF pencilRect = new RectF(namerect.centerX() + titleWidth / 2 + Utils.dpToPx(5),
                    namerect.centerY() - pencilWidth / 2,
                    namerect.centerX() + titleWidth / 2 + Utils.dpToPx(5) + pencilWidth,
                    namerect.centerY() + pencilWidth / 2);
            canvas.drawBitmap(this.pencilIcon, null, pencilRect, this.borderPaint);

        }catch (Exception ex){
            // Any failure while drawing is logged by message only, so that frame may be left half
            // drawn.
            Utils.logError(ex.getMessage());
        }
    }


    public void setName(String name){
        this.name = name;

    }

    Bitmap pencilIcon;
    Paint borderPaint, titlePaint;
    String name;

}
