/*
 * Supplies list rows for opening types. addItem wraps an integer type in an OpeningType, and each
 * row shows that type's label text and an icon chosen by the same type. Rows reuse recycled views
 * through a holder stored in the view's tag.
 */
package ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.measure.OpeningType;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;
import com.soltavan.plan.widget.ItemIconView;

import java.util.ArrayList;

public class OpeningAdapter extends BaseAdapter {

	private ArrayList<OpeningType> items;
	private App app;

	public OpeningAdapter() {
		items = new ArrayList<>();
		app = App.getInstance();
	}

	/**
	 * Unlike clear, this does not notify the list, so callers must call notifyDataSetChanged after
	 * adding items.
	 */
	public void addItem(int openingType) {
		OpeningType item = new OpeningType(openingType);
		items.add(item);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable once items are cleared and
		// re-added.
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final Context ctx = viewGroup.getContext();

		// Any exception during binding is logged, and the view is still returned even if it is
		// only partly filled.
		try {
			OpeningViewHolder holder;

			if (view == null) {
				holder = new OpeningViewHolder();
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				if (inflater != null) {
					view = inflater.inflate(R.layout.listview_item_item, viewGroup, false);
					holder.icon = view.findViewById(R.id.itemiconview);
					holder.label = view.findViewById(R.id.textview_name);
					view.setTag(holder);
				}
			} else
				holder = (OpeningViewHolder) view.getTag();

			OpeningType item = items.get(i);
			holder.label.setText(item.getLabel());
			holder.icon.setType(item.getType());

		} catch (Exception e) {
			Utils.logError(e.getMessage());
		}
		return view;
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	private static class OpeningViewHolder {
		TextView label;
		ItemIconView icon;
	}
}
