/*
 * Handles a dialog button by opening the system details screen for this app's package, where the
 * user can grant permissions.
 */
package app.platform;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

class SettingsClickListener implements DialogInterface.OnClickListener {
    final PermissionHelper helper;
    SettingsClickListener(PermissionHelper helper) {
        this.helper=helper;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + helper.context.getPackageName()));
        // Request code 2 lets the activity recognise the return from settings in onActivityResult.
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ((Activity)helper.context).startActivityForResult(intent,2);
    }
}
