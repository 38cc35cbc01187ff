/*
 * A three-panel picker for placing an opening. The choose panel picks door or window, the list
 * panel shows the matching items in a grid, and a third panel picks interior or exterior for types
 * 1 and 2. onButtonClick and ItemClickListener switch panels with showPanel, store the choice in
 * the shared app state, and finish through returnToPlan.
 */
package app.ui.dialog;

import static app.scene.Utils.logError;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import ui.adapter.OpeningAdapter;
import app.measure.OpeningType;
import app.ui.base.BaseControlView;

import com.soltavan.plan.R;

public class ItemDialog extends BaseControlView {
	private GridView itemGrid;
	OpeningAdapter itemAdapter;
	OpeningType selectedItem;
	
	public ItemDialog(Context context) {
		super(context);
		initView();
	}

	/**
	 * Called after openingType and, where asked, interior have been stored. It simulates the back
	 * button, redraws the activity's plan view and sets the shared dirty flag.
	 */
	final void returnToPlan() {
		app.getActivity().simulateButtonClick(R.id.btn_back);
		app.getActivity().planView.invalidate();
        app.dirtyFlag = true;		
	}
	
	void initView() {
		LinearLayout.inflate(context, R.layout.dialog_item, this);
		
		setTitleText(R.string.select_item);
		
		// 加入物件清單
		itemAdapter = new OpeningAdapter();
		itemGrid = findViewById(R.id.listview);
		itemGrid.setAdapter(itemAdapter);
		itemGrid.setOnItemClickListener(new ItemClickListener(this));
		
		// The choose panel comes up first; the grid stays empty until door or window is picked.
		showPanel(R.id.layout_item_choose);
	}

	// 設定物件種類
	@Override
	public void onButtonClick(View v) {
		switch (v.getId()) {
		case R.id.textview_item_door:
		case R.id.textview_item_window:
			showPanel(R.id.layout_item_list);
			loadItems(v.getId() == R.id.textview_item_door);
			break;

		case R.id.textview_interior_door:
		case R.id.textview_exterior_door:
			// Both buttons land here; interior becomes true only for the interior id.
			app.interior = v.getId() == R.id.textview_interior_door;
			returnToPlan();
			break;
		}
	}

	/**
	 * Exactly one of the three panels is visible; the other two are INVISIBLE and keep their
	 * layout space.
	 */
	void showPanel(int panel) {
		findViewById(R.id.layout_item_choose).setVisibility(panel == R.id.layout_item_choose ? VISIBLE : INVISIBLE);
		findViewById(R.id.layout_item_list).setVisibility(panel == R.id.layout_item_list ? VISIBLE : INVISIBLE);
		findViewById(R.id.layout_item_interior_or_exterior).setVisibility(panel != R.id.layout_item_interior_or_exterior ? INVISIBLE : VISIBLE);
	}

	// 載入物件清單
	void loadItems(boolean isDoor) {
		// Clearing first stops a second door or window choice from adding onto the previous list.
		itemAdapter.clear();

		try {
			// Doors add indices 0 to 7 (eight items) and windows 8 to 14 (seven items), both ends
			// inclusive.
			int start = isDoor ? 0 : 8;
			int end = isDoor ? 7 : 14;

			for (int i = start; i <= end; i++) {
				itemAdapter.addItem(i);
			}
		} catch (Exception ex) {
			logError(ex.getMessage());
		}

		itemAdapter.notifyDataSetChanged();
	}
}
