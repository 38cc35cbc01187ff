/*
 * Handles a dialog button by finishing the activity held by PermissionHelper; that context must be
 * an Activity.
 */
package app.platform;

import android.app.Activity;
import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {
    final PermissionHelper helper;
    ExitClickListener(PermissionHelper helper) {
        this.helper=helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ((Activity)helper.context).finish();
    }
}
