/*
 * Inflates its layout into itself and casts its context to ProjectActivity for both buttons, so it
 * works only inside that activity. Any other button id does nothing.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.ProjectActivity;

/**
 * The Pro upgrade offer shown when the store finds no purchase: Upgrade asks the store, Continue
 * waits for an ad and then closes this view.
 */
public class PurchaseView extends BaseControlView {

	public PurchaseView(Context context) {
		super(context);
		initView();
	}

	public void initView() {
		LinearLayout.inflate(context, R.layout.view_purchase, this);
		setTitleText(R.string.pro_upgrade);
	}

	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.btn_upgrade:
			((ProjectActivity) context).billingHelper.launchPurchase();
			break;
		case R.id.btn_continue:
			((ProjectActivity) context).showWaiting();
			break;
		}
	}
}
