/*
 * Draws a wall icon for a numeric type by shrinking the view's bounds and passing them to the
 * app-wide floor plan's drawWallRect. onDraw supplies the full view rectangle, and setType only
 * stores the type without requesting a redraw.
 */
package com.soltavan.plan.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.ui.base.BaseAppView;

import com.soltavan.plan.app.App;

public class ItemIconView extends BaseAppView {
    int type;

    public ItemIconView(Context context, AttributeSet as) {
        super(context, as);
    }

    public void setType(int type){
        this.type = type;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF rect = new RectF(0,0,getWidth(), getHeight());

        drawIcon(type, rect, canvas);
    }

    /**
     * Changes rect in place. A tenth of the width is inset on every side, and types 1, 3 and 12
     * lose another quarter of the inset width on each side. For example, 100x100 becomes 80x80,
     * then 40x80 for those types, and hsize = 80 / 2 * 1.2 = 48.
     */
    public static  void drawIcon(int type, RectF rect, Canvas canvas){
        float margin = rect.width() / 10;
        rect.inset(margin, margin);
        float width = rect.width();
        switch (type){
            case 1:
            case 3:
            case 12:
                rect.left += width / 4;
                rect.right -= width /4;
                break;
            default:
                break;
        }
        float scale = 1.2f;
        float hsize =  rect.height() / 2 * scale;
        App.getInstance().floorPlan.drawWallRect(rect, type, hsize, 0, true, true, canvas);
    }

}
