/*
 * A job for a worker thread: it writes the plan view's planBitmap as PNG to the given path and
 * recycles it, then either posts a saved toast to the UI thread or shares the file. Any failure is
 * logged, and then neither happens.
 */
package app.ui.dialog;

import static app.scene.Utils.logError;

import android.app.Activity;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

class SaveBitmapTask implements Runnable
{
	final PlanView owner;
	final String path;
	final boolean showToast;

	SaveBitmapTask(PlanView owner, String path, boolean showToast)
	{
		this.owner = owner;
		this.path = path;
		this.showToast = showToast;
	}

	@Override
	public void run()
	{
		try {
			File file = new File(path);
			file.createNewFile();
			try (FileOutputStream fOut = new FileOutputStream(file)) {
				// PNG is lossless, so the quality value 100 has no effect. Try-with-resources
				// closes the stream before recycle runs.
				owner.planBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				fOut.flush();
			}
			// After recycle the bitmap can't be drawn or written again; drawPlan makes a new one
			// for the next save.
			owner.planBitmap.recycle();

			// 儲存時顯示提示，否則分享圖片
			if (showToast) {
				owner.activity.runOnUiThread(new SavedToastTask(this, file));
			} else {
				owner.app.shareImage((Activity) owner.context, path);
			}
		} catch (Exception e) {
			logError(e.getMessage());
		}
	}
}
