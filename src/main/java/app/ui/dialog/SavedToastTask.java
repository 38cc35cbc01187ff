/*
 * Runs on the UI thread after a save: it tells the gallery about the file and shows the saved
 * toast. The showToast check is the same one that posted the task, so it passes each time.
 */
package app.ui.dialog;

import android.widget.Toast;

import app.scene.Utils;

import com.soltavan.plan.R;

import java.io.File;

class SavedToastTask implements Runnable
{
	final SaveBitmapTask owner;
	final File file;

	SavedToastTask(SaveBitmapTask owner, File file) {
		this.owner = owner;
		this.file = file;
	}

	@Override
	public void run()
	{
		if (owner.showToast) {
			Utils.notifyGallery(file);
			Toast.makeText(owner.owner.activity, R.string.tip_saved, Toast.LENGTH_SHORT).show();
		}
	}
}
