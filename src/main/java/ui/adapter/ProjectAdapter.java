/*
 * Lists saved projects. Each row shows a thumbnail PNG, the project name, and the last-modified
 * date and time of the project's data file. addProject wraps a file name in a Preferences item,
 * and getView reads the name and the data path back from it. Recycled row views keep their child
 * views in a holder set as the view's tag.
 */
package ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.measure.Preferences;
import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ProjectAdapter extends BaseAdapter {

	private ArrayList<Preferences> items;
	private App app;

	public ProjectAdapter() {
		items = new ArrayList<>();
		app = App.getInstance();
	}

	/**
	 * The item keeps the file's base name. Rows read it back through getDataPath and
	 * getName.
	 */
	public void addProject(String filename) {
		Preferences item = new Preferences();
		item.setPath(filename);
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
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final Context ctx = viewGroup.getContext();
		try {
			ProjectViewHolder holder;
			if (view == null) {
				holder = new ProjectViewHolder();
				LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater != null) {
					view = inflater.inflate(R.layout.listview_item_project, viewGroup, false);
					holder.thumbnail = view.findViewById(R.id.imageview_thumbnail);
					holder.title = view.findViewById(R.id.textview_title);
					holder.date = view.findViewById(R.id.textview_date);
					view.setTag(holder);
				}
			} else {
				holder = (ProjectViewHolder) view.getTag();
			}
			Preferences item = items.get(i);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 2 keeps every second pixel in each dimension. A 1080 by 1920 PNG
			// therefore decodes to 540 by 960, which uses a quarter of the memory.
			opts.inSampleSize = 2;
			String path = Utils.getPngPath(item.getName());
			// decodeFile returns null for a missing or unreadable file, and the row then shows no
			// image.
			Bitmap thumbnail = BitmapFactory.decodeFile(path, opts);
			// FIT_XY stretches the thumbnail to the view's bounds without keeping its aspect
			// ratio.
			holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
			holder.thumbnail.setImageBitmap(thumbnail);

			File file = new File(item.getDataPath());
			// File.lastModified returns 0 for a missing file, so such a row would show the epoch
			// date.
			Date lastModDate = new Date(file.lastModified());
			// Short date style with medium time style, formatted in the device's default locale.
			DateFormat formatter = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM);
			String date = formatter.format(lastModDate);
			holder.title.setText(item.getName());
			holder.date.setText(date);
		} catch (Exception e) {
			// Errors while binding a row are only logged, and the view is still returned.
			Utils.logError(e.getMessage());
		}
		return view;
	}

	/**
	 * Does not notify the list, so callers must call notifyDataSetChanged after removing an item.
	 */
	public void removeItem(int position) {
		items.remove(position);
	}

	public void clear() {
		items.clear();
		notifyDataSetChanged();
	}

	private static class ProjectViewHolder {
		TextView title;
		TextView date;
		ImageView thumbnail;
	}
}
