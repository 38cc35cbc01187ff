/*
 * Routes clicks on the navigation bar's buttons to the hosting activity's onButtonClick.
 */
package com.soltavan.plan.widget;

import android.content.Context;
import android.view.View;

import com.soltavan.plan.activity.BaseStackActivity;

/**
 * {@link View.OnClickListener} for {@link NavigationBar} widget.
 */
class NavigationClickListener implements View.OnClickListener {

    final NavigationBar navigationBar;

    NavigationClickListener(NavigationBar navigationBar) {
        this.navigationBar = navigationBar;
    }

    @Override
    public void onClick(View view) {
        // The bar's context must be a BaseStackActivity, otherwise the cast throws
        // ClassCastException on every click.
        Context context = navigationBar.context;
        BaseStackActivity activity = (BaseStackActivity) context;
        activity.onButtonClick(view);
    }
}
