/*
 * Negative-button handler for the delete confirmation that PlanView builds; it only cancels the
 * dialog and does nothing with its owner.
 */
package app.ui.dialog;

import android.content.DialogInterface;

class CancelClickListener implements
 DialogInterface.OnClickListener {
	final PlanView owner;
	
	CancelClickListener(PlanView owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
};
