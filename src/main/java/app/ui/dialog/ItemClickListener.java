/*
 * Handles taps in ItemDialog's opening grid: it records the tapped item, stores its type in the
 * shared app state, and then either asks for interior or exterior or returns to the plan.
 */
package app.ui.dialog;

import android.view.View;
import android.widget.AdapterView;

import app.measure.OpeningType;

import com.soltavan.plan.R;

class ItemClickListener implements AdapterView.OnItemClickListener 
{
	final ItemDialog owner;
	
	ItemClickListener(ItemDialog owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.selectedItem = (OpeningType) owner.itemAdapter.getItem(position);
		// The subtype stored is the grid position, not the index given to addItem: the first
		// window item has position 0, though it was added as 8.
		owner.selectedItem.setSubtype(position);
		owner.app.openingType = owner.selectedItem.getType();

		// 類型 1、2 需再選擇室內或室外
		if (owner.selectedItem.getType() == 1 || owner.selectedItem.getType() == 2) {
			owner.showPanel(R.id.layout_item_interior_or_exterior);
		} else {
			owner.returnToPlan();
		}
	}
}
