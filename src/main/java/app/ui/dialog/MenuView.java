/*
 * Builds the menu screen from three rows, settings, rate and about, each inflated from a shared
 * row layout and given its own id. A click on the rate row opens the store listing for this
 * package. Any other row id goes to the activity's showViewById, so row ids must match views the
 * activity can show.
 */
package app.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.BaseStackActivity;

public class MenuView extends BaseControlView {
	
	public MenuView(Context context) {
		super(context);
		initMenu();
	}
	
	private void openMarket() {
		// The market: URI names the app by its package name. If no app handles it, startActivity
		// throws ActivityNotFoundException and a long toast is shown instead.
		Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
		Intent goMarket = new Intent(Intent.ACTION_VIEW,
		uri);
		try {
			context.startActivity(goMarket);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context,
			" unable to find market app",
			Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * comment is a string resource id, or -1 to hide the comment line with GONE so the row holds
	 * just title and icon. The row is inflated without a parent and attached only by addView.
	 */
	public void addMenuItem(LinearLayout layoutBody, int id, int title, int comment, int imageId) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.layout_pref, null);
		view.setId(id);
		TextView textviewTitle = view.findViewById(R.id.textview_title);
		textviewTitle.setText(getResources().getString(title));
		if (comment != -1) {
			TextView textviewComment = view.findViewById(R.id.textview_comment);
			textviewComment.setText(getResources().getString(comment));
		} else {
			TextView textviewComment = view.findViewById(R.id.textview_comment);
			textviewComment.setVisibility(View.GONE);
		}
		ImageView imageviewIcon = view.findViewById(R.id.imageview_icon);
		imageviewIcon.setImageResource(imageId);
		layoutBody.addView(view);
	}
	

	public void initMenu() {
		LinearLayout.inflate(context, R.layout.view_menu, this);
		setTitleText(R.string.menu);
		
		// initView does nothing here; the rows are added after the layout is inflated so that
		// layout_body can be found.
		initView();
		
		LinearLayout layoutBody = findViewById(R.id.layout_body);
		addMenuItem(layoutBody, R.id.setting, R.string.setting, -1,
				R.drawable.ic_menu_setting);
		addMenuItem(layoutBody, R.id.rate, R.string.rate, R.string.rate_comment,
				R.drawable.ic_menu_rate);
		addMenuItem(layoutBody, R.id.about, R.string.about, -1,
				R.drawable.ic_menu_info);
	}

	@Override
	public void onButtonClick(View v) {
		if (v.getId() == R.id.rate) {
			openMarket();
		} else {
			((BaseStackActivity)context).showViewById(v.getId());
		}

	}

	public void initView() {
	}
}
