/*
 * Keeps a stack of full-screen views inside one RelativeLayout that sits on top of the activity's
 * content. createView maps an id to a new view. showView attaches that view, animating the menu
 * and the item dialog, and pushes it. popTopView and removeTopView take it off again. Every
 * stacked view is treated as a BaseControlView, and its onStart and onStop are driven here on
 * show, pop, pause and resume. A subclass must assign contentLayout before any view is shown, and
 * must implement onButtonClick and onStackEmpty, which are called back after views leave.
 */
package com.soltavan.plan.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.scene.Utils;
import app.ui.base.BaseControlView;
import app.ui.dialog.AboutView;
import app.ui.dialog.ItemDialog;
import app.ui.dialog.MenuView;
import app.ui.dialog.OpenLicenseContentView;
import app.ui.dialog.OpenLicenseView;
import app.ui.dialog.PlanView;
import app.ui.dialog.PurchaseView;
import app.ui.dialog.SettingView;
import app.ui.waiting.WaitingView;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;

import java.util.Stack;

public abstract class BaseStackActivity extends Activity {

    /**
     * Holds the views in the order they were shown, with the most recent on top. Each entry is
     * later cast to BaseControlView, so only such views may be pushed.
     */
    public Stack<View> viewStack = new Stack<View>();
    /**
     * Parent of every stacked, waiting and overlay view. It stays null until a subclass assigns
     * it, and showView uses it without checking.
     */
    public RelativeLayout contentLayout;
    public WaitingView waitingView;
    /**
     * A view kept apart from the stack. removeOverlay stops it, detaches it and clears this field.
     */
    public BaseControlView overlayView;

    protected App app = App.getInstance();

    BaseStackActivity() {
    }

    /**
     * Returns a new, not yet attached view for a known id, and passes args only to PlanView. Any
     * other id gives null, and showView then returns null without touching the stack.
     */
    public View createView(int viewId, Object args) {
        switch (viewId) {
            case R.id.about:
                return new AboutView(this);
            case R.id.menu:
                return new MenuView(this);
            case R.id.setting:
                return new SettingView(this);
            case R.id.view_plan:
                return new PlanView(this, args);
            case R.id.view_purchase:
                return new PurchaseView(this);
            case R.id.waiting:
                return new WaitingView(this);
            case R.id.open_license:
                return new OpenLicenseView(this);
            case R.id.open_license_content:
                return new OpenLicenseContentView(this);
            case R.id.dialog_item:
                return new ItemDialog(this);
        }
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Tags the view with viewId so later code can recognise it through getId(), starts it,
     * attaches it to fill contentLayout and pushes it. The menu starts one screen width to the
     * left, for example x = -1080 on a 1080 px wide screen, and slides to its place in 200 ms. The
     * item dialog rises the same way from screenHeight.
     */
    public View showView(int viewId, Object args) {
        View view = createView(viewId, args);
        if (view != null) {
            view.setId(viewId);
            ((BaseControlView) view).onStart();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            if (viewId == R.id.menu) {
                // slide in from the left
                view.setX(-this.app.screenWidth);
                this.contentLayout.addView(view, layoutParams);
                // setX stored the offset as a translation, so animating translationX to 0 brings
                // the view back to its layout position.
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", 0.0F);
                animator.setDuration(200L);
                animator.start();
            } else if (viewId == R.id.dialog_item) {
                // slide in from the bottom
                view.setY(this.app.screenHeight);
                this.contentLayout.addView(view, layoutParams);
                ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", 0.0F);
                animator.setDuration(200L);
                animator.start();
            } else {
                this.contentLayout.addView(view, layoutParams);
            }
            // Pushed only after it is attached, so the top of the stack is always the most
            // recently shown view.
            viewStack.push(view);
            return view;
        }
        return null;
    }

    public View showViewById(int viewId) {
        return showView(viewId, null);
    }

    /**
     * Pops at once, hides the view and runs onStop and onReady right away, but removes the view
     * from the layout only 100 ms later. On an empty stack, pop throws EmptyStackException, which
     * is caught and logged and changes nothing.
     */
    public void popTopView() {
        try {
            final View view = this.viewStack.pop();
            view.setVisibility(View.INVISIBLE);
            ((BaseControlView) view).onStop();
            ((BaseControlView) view).onReady();
            new Handler().postDelayed(() -> {
                contentLayout.removeView(view);
                Utils.logWarn("_removeTopStackView - run");
            }, 100L);
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

    /**
     * Does nothing on an empty stack. If the top view is the purchase view, finish() is requested
     * first, yet the pop and onStackEmpty still run in this same call.
     */
    public void removeTopView() {
        Utils.logWarn("removeTopStackView");
        if (this.viewStack.size() > 0) {
            if (this.viewStack.peek().getId() == R.id.view_purchase)
                finish();
            popTopView();
            onStackEmpty();
        }
    }

    /**
     * Resets app.pendingWall to -1 before stopping and detaching the overlay, then calls
     * onStackEmpty so the subclass can react.
     */
    public void removeOverlay() {
        if (this.overlayView != null) {
            this.app.pendingWall = -1;
            this.overlayView.onStop();
            this.contentLayout.removeView(this.overlayView);
            this.overlayView = null;
            onStackEmpty();
        }
    }

    /**
     * With needTrim true, only the immersive-sticky and layout-stable flags remain. With needTrim
     * false, the status bar and navigation bar are hidden as well.
     */
    public void setFullScreen(boolean needTrim) {
        int fullScreenFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        int normalFlags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;

        getWindow().getDecorView().setSystemUiVisibility(viewStack.size() > 0 ? fullScreenFlags : normalFlags);
        // the second call decides the final state
        getWindow().getDecorView().setSystemUiVisibility(needTrim ? normalFlags : fullScreenFlags);
    }

    /**
     * Assumes a soft navigation bar in debug builds, and also when the platform boolean
     * config_showNavigationBar cannot be found (id 0). Otherwise the platform value decides.
     */
    public boolean hasSoftNavBar() {
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        Utils.logInfo("hasSoftNaviBar:%d, %b", id, id <= 0 || getResources().getBoolean(id));

        if (Utils.isDebug())
            return true;

        if (id == 0) {
            Utils.logInfo("config_showNavigationBar not exist");
            return true;
        }
        return getResources().getBoolean(id);
    }

    /**
     * Reads the platform navigation_bar_height in pixels only when a soft bar is reported. A
     * missing resource, a caught NotFoundException or a size of 0 all fall back to the app's own
     * height_navigation_bar dimension.
     */
    public float getNavigationBarHeight() {
        float result = 0;
        try {
            if (hasSoftNavBar()) {
                Resources resources = App.getInstance().getResources();
                int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
                if (resourceId > 0)
                    result = (float) resources.getDimensionPixelSize(resourceId);
            }
        } catch (android.content.res.Resources.NotFoundException e) {
            Utils.logError(e.getMessage());
        }

        if (result == 0) {
            result = getDimen(R.dimen.height_navigation_bar);
        }
        return result;
    }

    /**
     * Returns the dimension already converted to pixels for the current display.
     */
    public float getDimen(int id) {
        return getResources().getDimension(id);
    }

    /**
     * Does nothing when the current content has no textview_title view.
     */
    public void setTitleText(int titleId) {
        TextView textView = findViewById(R.id.textview_title);
        if (textView != null)
            textView.setText(titleId);
    }

    /**
     * Stops every stacked view from bottom to top; resumeAllViews restarts them in the same order.
     * ProjectActivity calls these two from onPause and onResume.
     */
    public void pauseAllViews() {
        for (View view : this.viewStack)
            ((BaseControlView) view).onStop();
    }

    public void resumeAllViews() {
        for (View view : this.viewStack)
            ((BaseControlView) view).onStart();
    }

    abstract public void onButtonClick(View view);

    /**
     * Called after removeTopView and after removeOverlay, sometimes while views are still stacked,
     * so an implementation must check the stack size itself.
     */
    abstract public void onStackEmpty();

    public int getStackSize() {
        return viewStack.size();
    }

    /**
     * Posts to the UI thread, so it can be called from any thread; id is a string resource.
     */
    public void showToast(final int id, final int duration) {
        runOnUiThread(() -> {
            Toast.makeText(BaseStackActivity.this, id, duration).show();
        });
    }

    /**
     * Passes onButtonClick a bare, unattached view that carries only the id, so handlers that
     * switch on getId() act as if that button had been pressed.
     */
    public void simulateButtonClick(int buttonId) {
        View view = new View(this);
        view.setId(buttonId);
        onButtonClick(view);
    }
}
