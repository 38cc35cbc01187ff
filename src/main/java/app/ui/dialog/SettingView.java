/*
 * Builds the unit radio buttons in code under the layout's radio group and writes the choice back
 * through App.setUnit.
 */
package app.ui.dialog;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import app.ui.base.BaseControlView;

import com.soltavan.plan.R;

/**
 * Unit setting: one row per unit of App.getUnitSuffix, the current one checked. A tap sets the unit
 * that every length shown then uses.
 */
public class SettingView extends BaseControlView {

	public SettingView(Context context) {
		super(context);
		initView();
	}

	public void initView() {
		LinearLayout.inflate(context, R.layout.view_setting, this);
		setTitleText(R.string.setting);

		RadioGroup group = findViewById(R.id.radiogroup_unit);
		// Units 0 to 5 are mm, cm, m, in, ft and yd.
		for (int unit = 0; unit < 6; unit++) {
			RadioButton button = new RadioButton(context);
			// Buttons made in code need generated ids for check and findViewById; the tag carries
			// the unit index the listener reads back.
			button.setId(generateViewId());
			button.setTag(unit);
			button.setText(app.getUnitSuffix(unit, 1));
			group.addView(button);
			if (unit == app.unitIndex)
				group.check(button.getId());
		}
		// The listener is attached after the initial check, so opening the view does not call
		// setUnit.
		group.setOnCheckedChangeListener((radioGroup, checkedId) ->
				app.setUnit((Integer) radioGroup.findViewById(checkedId).getTag()));
	}
}
