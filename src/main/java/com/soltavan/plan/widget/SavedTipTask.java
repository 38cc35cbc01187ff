/*
 * Runs on the UI thread after a photo is saved, asking the gallery to pick up the file and showing
 * a short saved tip.
 */
package com.soltavan.plan.widget;

import android.widget.Toast;

import app.scene.Utils;

import com.soltavan.plan.R;
import com.soltavan.plan.activity.BaseStackActivity;

import java.io.File;

class SavedTipTask implements Runnable {
    final BitmapSaveTask owner;
    final File file;

    SavedTipTask(BitmapSaveTask owner, File file) {
        this.owner = owner;
        this.file = file;
    }

    @Override
    public void run() {
        Utils.notifyGallery(file);
        // Reaches the activity through the owning save task's view; that context must be a
        // BaseStackActivity.
        BaseStackActivity activity = (BaseStackActivity) (owner.view.context);
        activity.showToast(R.string.tip_saved, Toast.LENGTH_SHORT);
    }
}
