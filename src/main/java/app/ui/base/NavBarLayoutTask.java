/*
 * Runs after a BaseControlView size change: lays out the navigation bar's buttons for the captured
 * width and height if that child exists, then syncs the bar's height from the activity.
 */
package app.ui.base;

import com.soltavan.plan.R;
import com.soltavan.plan.widget.NavigationBar;

class NavBarLayoutTask implements Runnable {

    final int h;
    final BaseControlView baseControlView;
    final int w;

    NavBarLayoutTask(BaseControlView baseControlView, int w, int h) {
        this.baseControlView = baseControlView;
        this.w = w;
        this.h = h;
    }

    @Override
    public void run() {
        NavigationBar view = baseControlView.findViewById(R.id.widget_navigation_bar);
        if (view != null) view.layoutButtons(w, h);
        baseControlView.updateNavigationBarHeight();
    }
}
