/*
 * Writes a bitmap as PNG to a file and then either announces it on the UI thread or hands it to
 * the app's share action. Mode 0 means a new photo file plus a saved tip via SavedTipTask; any
 * other mode writes to the share path and shares it.
 */
package com.soltavan.plan.widget;

import android.app.Activity;
import android.graphics.Bitmap;

import app.scene.Utils;

import java.io.File;
import java.io.FileOutputStream;

class BitmapSaveTask implements Runnable {
    final PlanGLView view;
    final int mode;
    final Bitmap bitmap;

    BitmapSaveTask(PlanGLView view, final int mode, Bitmap bitmap) {
        this.view = view;
        this.mode = mode;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        try {
            String path;
            // Mode 0 gets a fresh png path per save; every other mode reuses the single share
            // path.
            if (mode == 0) {
                path = Utils.newPhotoPath("png");
            } else {
                path = Utils.getSharePath();
            }
            File file = new File(path);
            // The return value is ignored, so an existing file is simply overwritten by the stream
            // below.
            file.createNewFile();
            try (FileOutputStream fos = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
            }
            // The tip is posted through runOnUiThread, which requires the view's context to be an
            // Activity.
            if (mode == 0) {
                ((Activity) view.context).runOnUiThread(new SavedTipTask(this, file));
            } else {
                view.app.shareImage((Activity) view.context, path);
            }
            // Reached only after the file was written and handed on.
            bitmap.recycle();
        } catch (Exception e) {
            // Any failure in the steps above is only logged; nothing is reported to the user.
            Utils.logError(e.getMessage());
        }
    }
}
