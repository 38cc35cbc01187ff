/*
 * Shows the about screen: it inflates its layout, sets the title and fills the version text with
 * the installed package's versionName. Button clicks go to the hosting activity, which opens the
 * view whose id matches the clicked row.
 */
package app.ui.dialog;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.BaseStackActivity;

public class AboutView extends BaseControlView {
	public AboutView(Context context) {
		super(context);
		initView();
	}

	public void initView() {
		LinearLayout.inflate(context, R.layout.view_about, this);

		// 設定標題
		setTitleText(R.string.about);

		// 設定版本號
		PackageInfo packageInfo;
		try {
			// Flag 0 asks for no extra package details, since only versionName is read. If the
			// lookup throws NameNotFoundException, the version text keeps whatever the layout
			// gives it.
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String version = packageInfo.versionName;
			TextView textviewVersion = findViewById(R.id.textview_version);

			if (textviewVersion != null) {
				textviewVersion.setText(version);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
	}

	@Override
	public void onButtonClick(View v) {
		// The open-source licence row opens its view, as the menu rows do.
		((BaseStackActivity) context).showViewById(v.getId());
	}
}
