/*
 * The waiting screen: it inflates its layout and sets the shared app's timeout field to 30 each
 * time one is constructed.
 */
package app.ui.waiting;

import android.content.Context;
import android.widget.LinearLayout;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;

public class WaitingView extends BaseControlView {
	public WaitingView(Context context) {
		super(context);
		initView();
	}

	public void initView() {
		LinearLayout.inflate(context, R.layout.view_waiting, this);

		app.timeout = 30;
	}
}
