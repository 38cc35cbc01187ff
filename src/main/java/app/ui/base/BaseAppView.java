/*
 * View base that stores the constructing Context and the App singleton in public fields for
 * subclasses, with helpers that read a dimension resource in pixels and measure text width.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.soltavan.plan.app.App;

public class BaseAppView extends View {

    public Context context;
    public App app;

    public BaseAppView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        app = App.getInstance();
    }

    public BaseAppView(Context context) {
        super(context);
        this.context = context;
        app = App.getInstance();
    }


    public float getDimension(int id) {
        return context.getResources().getDimension(id);
    }


    /**
     * Width of the text's tight glyph bounds rather than its advance width.
     */
    public int getTextWidth(Paint paint, String text) {
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        return bound.width();
    }

}
