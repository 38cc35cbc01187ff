/*
 * Checks and requests the camera and external storage permissions for an activity. It also offers
 * a dialog that cannot be dismissed and either opens app settings or closes the activity. The
 * context field is package-private so the dialog's button listeners can reach the activity.
 */
package app.platform;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import app.scene.Utils;
import com.soltavan.plan.R;

public class PermissionHelper {
    Context context;
    public PermissionHelper(Context context){

        this.context=context;
    }

    public void requestPermissions(){
        try {
            // Request code 1 tags the result delivered to the activity's
            // onRequestPermissionsResult; nothing is requested when both permissions are already
            // granted.
            if (!hasPermissions()) {
                ((Activity) context)
                        .requestPermissions(new String[]{Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            }
        }
        catch (Exception e){
            Utils.logError(e.getMessage());
        }
    }

    public boolean hasPermissions() {
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                return (context.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        ) && (context.checkSelfPermission
                        (Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
            }
        }
        catch (Exception e){
            Utils.logError(e.getMessage());
            // A failed check counts as not granted.
            return false;
        }
        // Below API 23, permissions are granted at install time, so this returns true.
        return true;
    }

    public void showSettingsDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.permission_is_require);
        builder.setPositiveButton(R.string.open_app_setting, new SettingsClickListener(this));
        builder.setNegativeButton(R.string.close, new ExitClickListener(this));
        // Because the dialog is not cancelable, it closes only through one of its two buttons.
        builder.setCancelable(false);
        builder.show();
    }
}
