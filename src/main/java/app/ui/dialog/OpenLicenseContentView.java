/*
 * The license text screen. It only inflates its layout; OpenLicenseView sets its title and content
 * text after the activity shows it.
 */
package app.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;

public class OpenLicenseContentView extends BaseControlView  {

	public OpenLicenseContentView(Context context) {
		super(context);
		initView();
	}
	
	public void initView() {
		LinearLayout.inflate(context, R.layout.view_open_license_content, this);
	}

}
