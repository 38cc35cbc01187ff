/*
 * Lists three open-source licenses as rows tagged with indices 0 to 2. A click makes the activity
 * show the license content view, copies the clicked row's title onto it, and picks the content
 * string by the row's tag.
 */
package app.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.ProjectActivity;

public class OpenLicenseView  extends BaseControlView {

	public OpenLicenseView(Context context) {
		super(context);
		initView();
	}
	/**
	 * index is stored as the row's tag and read back in onButtonClick. Only 0, 1 or 2 set the
	 * content text; any other value leaves it unchanged.
	 */
	public void addLicenseItem(LinearLayout layoutBody, int id, int title, int index) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_open_license, null);
		view.setId(id);
		TextView textviewTitle = view.findViewById(R.id.textview_title);
		textviewTitle.setText(getResources().getString(title));
		view.setTag(index);
		layoutBody.addView(view);
	}
	
	public void initView() {
		LinearLayout.inflate(context, R.layout.view_open_license, this);
		setTitleText(R.string.open_licence);
		LinearLayout layoutBody = findViewById(R.id.layout_body);
		addLicenseItem(layoutBody, R.id.open_license_0, R.string.open_license_title_0, 0);
		addLicenseItem(layoutBody, R.id.open_license_1, R.string.open_license_title_1, 1);
		addLicenseItem(layoutBody, R.id.open_license_2, R.string.open_license_title_2, 2);
	}

	@Override
	public void onButtonClick(View v) {
		// The result of showViewById is cast to BaseControlView, so the open_license_content id
		// must map to a view of that type, and the context must be a ProjectActivity.
		BaseControlView view = (BaseControlView) ((ProjectActivity)context).showViewById(R.id.open_license_content);
		String title = ((TextView)v.findViewById(R.id.textview_title)).getText().toString();
		view.setTitleText(title);
		if (view != null) {
			TextView textviewContent = view.findViewById(R.id.textview_content);
			if (textviewContent != null) {
				// addLicenseItem passed an int to setTag, which boxes it, so unboxing as Integer
				// holds for rows built there.
				int index = (Integer) v.getTag();
				switch (index) {
				case 0:
					textviewContent.setText(context.getString(R.string.open_license_content_0));
					break;
				case 1:
					textviewContent.setText(context.getString(R.string.open_license_content_1));
					break;
				case 2:
					textviewContent.setText(context.getString(R.string.open_license_content_2));
					break;
				default:
					break;
				}
			}
		}
	}

}
