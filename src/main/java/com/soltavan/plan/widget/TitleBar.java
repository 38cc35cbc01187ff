/*
 * Title bar view that inflates its own layout as children on construction and can turn its back
 * button into a menu button.
 */
package com.soltavan.plan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;

public class TitleBar extends BaseControlView {
    public TitleBar(Context context) {
        super(context);
        inflateLayout(context);
    }

    public void inflateLayout(Context context) {
        // Inflates with the context field inherited from BaseControlView, not the parameter, and
        // attaches the layout's views to this bar.
        LinearLayout.inflate(this.context, R.layout.widget_title_bar, this);
    }

    /**
     * After the first call the back id no longer exists, so later calls find nothing and do
     * nothing; clicks then arrive with the menu id.
     */
    public void useMenuIcon() {
        View btn = findViewById(R.id.btn_back);
        if (btn != null) {
            btn.setId(R.id.btn_menu);
            btn.setBackground(context.getDrawable(R.drawable.ic_btn_menu));
        }

    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        // defStyleAttr is dropped, so this behaves like the two-argument constructor.
        super(context, attrs);
        inflateLayout(context);
    }


}
