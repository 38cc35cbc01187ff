/*
 * Positive-button handler of the delete confirmation: it closes the dialog, deletes the project's
 * data and thumbnail files, then reports a btn_delete click to the activity.
 */
package app.ui.dialog;

import static app.scene.Utils.logError;

import android.content.DialogInterface;
import android.view.View;

import app.scene.Utils;

import com.soltavan.plan.R;

class DeleteClickListener implements
 DialogInterface.OnClickListener {
	final PlanView owner;
	
	DeleteClickListener(PlanView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
		try {
			Utils.deleteFile(owner.project.getDataPath());
			Utils.deleteFile(owner.project.getThumbnailPath());
			// A new View given the btn_delete id is passed to the activity's click handler, which
			// dispatches on the id. If either file deletion throws, this step is skipped and the
			// message is only logged.
			View vSender = new View(owner.context);
			vSender.setId(R.id.btn_delete);
			owner.activity.onButtonClick(vSender);
		} catch (Exception e) {
			logError(e.getMessage());
		}			
	}
};
