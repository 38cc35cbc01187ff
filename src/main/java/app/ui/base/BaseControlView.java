/*
 * LinearLayout base for overlay views: both constructors keep the context and the App singleton in
 * public fields, empty hooks (onStart, onReady, onStop, onButtonClick) are left for subclasses,
 * and helpers cover resources, text measurement and child positioning. After each size change it
 * posts a NavBarLayoutTask, which lays out an optional navigation bar child and copies the
 * activity's navigation bar height onto it.
 */
package app.ui.base;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.BaseStackActivity;
import com.soltavan.plan.app.App;

public class BaseControlView extends LinearLayout {

    public App app;
    protected boolean visible = false;
    public Context context;
    public int navigationBarHeight = 50;

    public BaseControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.app = App.getInstance();
    }

    public BaseControlView(Context context) {
        super(context);
        this.context = context;
        // Clears the will-not-draw flag so draw overrides in subclasses run; the attrs constructor
        // does not make this call.
        setWillNotDraw(false);
        this.app = App.getInstance();
    }


    public void onStart() {

    }

    public void onReady() {

    }

    public void onStop() {

    }



    public void onButtonClick(View v) {

    }

    public float getDimension(int id) {
        return context.getResources().getDimension(id);
    }

    public String getString(int resId) {
        return context.getResources().getString(resId);
    }

    public void updateNavigationBarHeight() {
        // 네비게이션 바의 높이를 액티비티의 값으로 갱신
        View navigationBar = findViewById(R.id.widget_navigation_bar);
        if (navigationBar != null) {
            // The context must be a BaseStackActivity; the cast only runs when a navigation bar
            // child exists.
            int navigationBarHeight = (int) (((BaseStackActivity) context).getNavigationBarHeight());
            navigationBar.getLayoutParams().height = navigationBarHeight;
            navigationBar.requestLayout();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // 레이아웃이 완료된 후에 updateNavigationBarHeight 호출
        Handler handler = new Handler();
        // Posted with 0 delay so it runs after onSizeChanged returns, carrying the new w and h.
        handler.postDelayed(new NavBarLayoutTask(this, w, h), 0);

    }

    public void setTitleText(int resId) {
        TextView tv = findViewById(R.id.textview_title);
        if (tv != null) {
            tv.setText(resId);
        }
    }

    /**
     * Tight glyph bounds, so the height depends on the characters: a string with descenders
     * measures taller than one without.
     */
    public int getTextHeight(Paint paint, String text) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

    public int getTextWidth(Paint paint, String text) {
        Rect bound = new Rect();
        paint.getTextBounds(text, 0, text.length(), bound);
        return bound.width();
    }

    public void setTitleText(String text) {
        TextView tv = findViewById(R.id.textview_title);
        if (tv != null) {
            tv.setText(text);
        }
    }



    /**
     * Sets left and top margins, truncating to int (779.6 becomes 779) and zeroing right and
     * bottom; the view's params must be RelativeLayout.LayoutParams.
     */
    public void setViewPosition(View view, float left, float top) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.setMargins((int) left, (int) top, 0, 0);
        view.requestLayout(); // Request layout to apply changes
    }




}
