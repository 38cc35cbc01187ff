/*
 * Holds ShadowButton children and spaces them evenly across the bar by the index stored in each
 * button's tag. Callers add buttons with addButton, give the total with setButtonNumber, then call
 * layoutButtons with the bar width. buttonNumber must be non-zero by then, because the integer
 * division in layoutButtons throws on zero. Every button sends clicks to a NavigationClickListener
 * built around this bar.
 */
package com.soltavan.plan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;

public class NavigationBar extends RelativeLayout {
    Context context;
    int buttonNumber;
    App app;
    public NavigationBar(Context context) {
        super(context);
        this.context = context;
        this.app = App.getInstance();
        this.initView(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.app = App.getInstance();
        this.initView(context);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        this.app = App.getInstance();
        this.initView(context);
    }

    public void initView(Context context){
        this.setId(R.id.widget_navigation_bar);
    }

    public void setButtonNumber(int count){
        this.buttonNumber = count;
    }

    /**
     * The index goes into the view tag, where layoutButtons reads it back as an Integer. Each
     * button starts selected and is sized from the navi-bar button dimensions, cut to whole
     * pixels.
     */
    public void addButton(int id, int resource, int index){
        ShadowButton button = new ShadowButton(this.context);
        button.setSelected(true);
        button.setTag(index);


        float buttonWidth = getDimen(R.dimen.width_navi_bar_button);
        float buttonHeight = getDimen(R.dimen.height_navi_bar_button);
        button.setId(id);
        button.setBackground(context.getDrawable(resource));

        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int)buttonWidth, (int)buttonHeight);

        button.setOnClickListener(new NavigationClickListener(this));
        this.addView(button, param);

    }

    public void  layoutButtons(int width, int height){
        for(int i = 0; i  < this.getChildCount(); i ++){
            View child = this.getChildAt(i);
            if(child instanceof  ShadowButton){
                ShadowButton button = (ShadowButton)child;
                // The cast assumes an Integer tag, which every button added through addButton has.
                int index = (int) button.getTag();

                RelativeLayout.LayoutParams param = (LayoutParams) button.getLayoutParams();

                int buttonDistance = width / this.buttonNumber;
                float buttonWidth = getDimen(R.dimen.width_medium_button);
                // Splits the free space (width - n * buttonWidth) into n + 1 equal gaps, and
                // button i starts after i + 1 gaps and i button widths. For example, width 1000, n
                // 3 and buttonWidth 100 give gaps of 175 and margins 175, 450 and 725. buttonWidth
                // here comes from the medium-button dimension.
                param.leftMargin = (int) ((width - this.buttonNumber * buttonWidth)/(this.buttonNumber + 1.0f) * (index +1)+ buttonWidth * index);

                // The new leftMargin takes effect only after a layout pass.
                button.requestLayout();
            }
        }
    }

    public float getDimen(int id){
        return context.getResources().getDimension(id);
    }
}
