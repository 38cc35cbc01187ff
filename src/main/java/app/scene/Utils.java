/*
 * A collection of static helpers: error logging tagged with the caller, angle wrapping, folders
 * and file paths under the app's external-storage folder, and dp/sp to pixel conversion. It also
 * covers distances between points, vectors, poses and placed items, bitmap creation and saving,
 * drawing text inside rectangles, and HSV/RGB color conversion. Each folder getter builds on
 * getAppDir and creates its directory when it is missing. Apart from PI, the class holds no state.
 */
package app.scene;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.ar.core.Pose;
import com.soltavan.plan.app.App;

import app.geometry.NormalizedVector2;
import app.geometry.NormalizedVector3;
import app.measure.PlacedItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    public static boolean isDebug() {
        return false;
    }

    public static void logError(String error, Object... args) {
        String className = "";
        String methodName = "";
        try {
            // Frame 3 of the current thread's stack is read as the caller. If the stack is
            // shorter, the exception is swallowed and the tag and method stay empty.
            methodName = Thread.currentThread().getStackTrace()[3].getMethodName();
            className = Thread.currentThread().getStackTrace()[3].getClassName();

        } catch (Exception e) {
        }
        try {
            // error is a format string. A null message, or a % pattern that does not match args,
            // makes String.format throw, and the fallback then logs the exception text instead.
            Log.e(className, "[" + methodName + "][LOG]" + String.format(error, args));
        } catch (Exception e) {
            Log.e("Util", "LOGE :" + e.getMessage());
        }
    }

    /**
     * The body is empty, so warnings such as those in deleteFile and notifyGallery are dropped;
     * logInfo below is empty too.
     */
    public static void logWarn(String error, Object... args) {
    }

    public static void logInfo(String error, Object... args) {
    }

    public static float normalizeDegrees(float angle) {
        // Wraps to [0, 360) by whole turns: −30 becomes 330 and 725 becomes 5. The loops run once
        // per turn, and NaN fails both tests and is returned as is.
        float ang = angle;
        while (ang < 0) {
            ang += 360;
        }
        while (ang >= 360) {
            ang -= 360;
        }
        return ang;
    }

    /**
     * Float value of π, used to convert degrees in Geometry.rotateEuler; it is public and not
     * final.
     */
    public static float PI = 3.1415926535897932384626433832795f;

    public static String getAppDir() {
        // mkdir creates only the last folder and its result is ignored, so the returned path may
        // not exist if creation fails.
        String storage = Environment.getExternalStorageDirectory().getPath();
        String p = storage + File.separator + "SmartPlan";
        File f = new File(p);
        if (!f.exists()) {
            f.mkdir();
        }
        return p;
    }

    public static String getPngPath(String name) {
        // Files go in the thumbnail folder, which getThumbnailDir creates when it is absent.
        String dir = Utils.getThumbnailDir();
        return dir + File.separator + name + ".png";
    }

    public static String getDataDir() {
        String p = Utils.getAppDir() + File.separator + "Data";
        File file = new File(p);
        if (!file.exists()) {
            file.mkdir();
        }
        return p;
    }

    public static String getSharePath() {
        return getAppDir() + File.separator + "share.png";
    }

    public static String getPhotoDir() {
        String p = Utils.getAppDir() + File.separator + "Photo";
        File file = new File(p);
        if (!file.exists()) {
            file.mkdir();
        }
        return p;
    }

    public static String newPhotoPath(String ext) {
        File file = new File(getPhotoDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        String path = null;
        Date date = new Date();
        // The file is named by a timestamp with one-second resolution, so two calls in the same
        // second return the same path; ext is given without the dot.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        path = file.getAbsolutePath() + "/" + format.format(date) + "." + ext;
        return path;
    }

    public static String getThumbnailDir() {
        String p = Utils.getAppDir() + File.separator + "Thumbnail";
        File file = new File(p);
        if (!file.exists()) {
            // The .nomedia marker keeps Android's media scanner out of the folder; it is written
            // only when the folder is newly created.
            file.mkdir();
            try {
                File nomedia = new File(p, ".nomedia");
                nomedia.createNewFile();
            } catch (Exception e) {
                Utils.logError(e.getMessage());
            }
        }
        return p;
    }

    public static String getDataFilePath(String name) {
        return getDataDir() + File.separator + name + ".txt";
    }

    public static float dpToPx(float dp) {
        // Uses the system display metrics rather than an activity's; a density of 2.0 turns 8 dp
        // into 16 px.
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * displayMetrics.density;
        return px;
    }

    public static float spToPx(float sp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        // scaledDensity also includes the user's font size setting.
        float px = sp * displayMetrics.scaledDensity;
        return px;
    }

    public static float cosOf(float rad) {
        return (float) Math.cos(rad);
    }

    public static float sinOf(float rad) {
        return (float) Math.sin(rad);
    }

    /**
     * Label scale for a distance: distance*100 - 90 is raised to at least 10, so log10 is at least
     * 1; the result is 1.7 / log10 clamped to [0.7, 1]. Distances up to 1 give 1; distance 2 gives
     * 110, log10 about 2.04, result about 0.83.
     */
    public static float distanceScale(float distance) {
        float f = 1;
        float ll = distance * 100 - 90;
        if (ll < 10)
            ll = 10;
        float l = (float) Math.log10(ll);
        float d = 1 / l * 1.7f;
        if (d < 0.7f) {
            d = 0.7f;
        } else if (d > f) {
            d = f;
        }
        return d;
    }

    public static void deleteFile(String path) {
        try {
            Utils.logWarn("deleteFile:%s", path);
            File file = new File(path);
            // A missing file is skipped, and the boolean returned by delete is ignored.
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

    public static String getBaseName(String filename) {
        String name = null;
        try {
            // Returns the text between the last '/' and the last '.', so "/x/photo.png" gives
            // "photo". Without a slash or a dot the result is null. A dot before the last slash,
            // as in "/a.b/c", makes substring throw; that is logged and also yields null.
            int p1 = filename.lastIndexOf("/");
            int p2 = filename.lastIndexOf(".");
            if (p1 != -1 && p2 != -1) {
                name = filename.substring(p1 + 1, p2);
            }
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
        return name;
    }

    /**
     * Finds the distance between two items that are placed in the project.
     */
    public static float distanceBetween(final PlacedItem p1, final PlacedItem p2) {

        if (p1 != null && p2 != null) {
            float distance = (float) Math.sqrt
                    ((p1.getX() - p2.getX()) * (p1.getX() - p2.getX()) +
                            (p1.getY() - p2.getY()) * (p1.getY() - p2.getY()) +
                            (p1.getZ() - p2.getZ()) * (p1.getZ() - p2.getZ()));
            return distance;
        }
        return 0;
    }

    public static float vectorDistance(final NormalizedVector3 p1, final NormalizedVector3 p2) {
        // Same null rule as distanceBetween, applied to raw vectors.
        if (p1 != null && p2 != null) {
            float x1 = p1.x;
            float x2 = p2.x;
            float y1 = p1.y;
            float y2 = p2.y;
            float z1 = p1.z;
            float z2 = p2.z;
            float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
            return distance;
        }
        return 0;
    }


    public static float pointDistance(final NormalizedVector2 p1, final NormalizedVector2 p2) {
        // 2D version with the same null rule; Geometry.isBetween relies on it.
        if (p1 != null && p2 != null) {
            float x1 = p1.x;
            float x2 = p2.x;
            float y1 = p1.y;
            float y2 = p2.y;
            float distance = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2));
            return distance;
        }
        return 0;
    }



    public static float poseDistance(final Pose pose1, final Pose pose2){
        // Compares translations only; rotation is ignored and there is no null check.
        float distance = (float) Math.sqrt((pose1.tx() - pose2.tx()) * (pose1.tx() - pose2.tx()) +
                (pose1.ty() - pose2.ty()) * (pose1.ty() - pose2.ty()) +
                (pose1.tz() - pose2.tz()) * (pose1.tz() - pose2.tz()));
        return distance;
    }

    public static float distance2D(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float dd = (float) Math.sqrt(dx * dx + dy * dy);
        return dd;
    }

    public static float distance3D(float x1, float y1, float z1, float x2, float y2, float z2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        float dz = z1 - z2;
        float dd = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        return dd;
    }

    public static Bitmap createBitmap(int width, int height) {
        // Each OutOfMemoryError halves both sides by integer division (1000×600 becomes 500×300)
        // and retries, so the bitmap may be smaller than requested and callers should read its
        // actual size.
        while (true) {
            try {
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                return bitmap;
            } catch (OutOfMemoryError outOfMemoryError) {
                width /= 2;
                height /= 2;
            }
        }
    }

    public static void drawTextCentered(String _caption, Rect _rect, Paint _paint, Canvas _canvas) {
        if (_caption == null) {
            return;
        }
        // LEFT alignment stays set on the caller's Paint after return. x subtracts half the ink
        // width and the left bearing, and y adds half the ink height minus bounds.bottom, so the
        // glyphs' ink box, not the baseline, is centered in the rect.
        _paint.setTextAlign(Paint.Align.LEFT);
        // get the height that will be needed
        Rect bounds = new Rect();
        _paint.getTextBounds(_caption, 0, _caption.length(), bounds);
        // draw the text in the middle of the rect
        _canvas.drawText(_caption, _rect.centerX() - bounds.width() / 2.0f - bounds.left, _rect.centerY() + bounds.height() / 2.0f - bounds.bottom, _paint);
    }

    // Align the text to left and vertical center
    public static void drawTextLeft(String _caption, Rect _rect, Paint _paint, Canvas _canvas) {
        _paint.setTextAlign(Paint.Align.LEFT);
        // get the height that will be needed
        Rect bounds = new Rect();
        _paint.getTextBounds(_caption, 0, _caption.length(), bounds);
        // draw the text at the left edge, vertically centered
        _canvas.drawText(_caption, _rect.left, _rect.centerY() + bounds.height() / 2.0f - bounds.bottom, _paint);
    }

    public static void drawTextRight(String _caption, Rect _rect, Paint _paint, Canvas _canvas) {
        // RIGHT alignment makes x the right edge of the text; the setting stays on the caller's
        // Paint.
        _paint.setTextAlign(Paint.Align.RIGHT);
        // get the height that will be needed
        Rect bounds = new Rect();
        _paint.getTextBounds(_caption, 0, _caption.length(), bounds);
        // draw the text at the right edge, vertically centered
        _canvas.drawText(_caption, _rect.right, _rect.centerY() + bounds.height() / 2.0f - bounds.bottom, _paint);
    }

    public static void saveBitmap(Bitmap finalBitmap, String path) {
        try {
            try (FileOutputStream out = new FileOutputStream(path)) {
                // PNG is lossless, so the quality value 90 has no effect. The compress result is
                // not checked, and an IOException is only printed.
                finalBitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                out.flush();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Rect toRect(RectF r) {
        Rect rect = new Rect();
        // Rounds each edge to the nearest integer.
        r.round(rect);
        return rect;
    }

    public static void drawTextInRectF(String caption, RectF rectf, Paint paint, Canvas canvas) {
        drawTextCentered(caption, toRect(rectf), paint, canvas);
    }

    /**
     * Converts RGBA (values from 0.0 - 1.0) to a single-int ARGB representation
     * (8 bits per channel, range 0-255).
     */
    private static int rgbaToInt(float r, float g, float b, float a) {
        if (r < 0f || r > 1f ||
                g < 0f || g > 1f ||
                b < 0f || b > 1f ||
                a < 0f || a > 1f) {
            throw new IllegalArgumentException("Bad RGB values");
        }

        // Example: (1, 0.5, 0, 1) rounds to 255, 128, 0 and 255 and packs to 0xFFFF8000; with
        // alpha at 255 the int is negative.
        int ir = Math.round(255.0f * r);
        int ig = Math.round(255.0f * g);
        int ib = Math.round(255.0f * b);
        int ia = Math.round(255.0f * a);

        return (ia << 24) | (ir << 16) | (ig << 8) | ib;
    }

    /**
     * Converts an HSV color value to a packed int color.
     * Assumes h, s, and v are contained in the set [0, 1];
     * alpha is put into the top byte.
     *
     * @param h The Hue
     * @param s The Saturation
     * @param v The Value
     * @param alpha The alpha value
     * @return The resultant ARGB color
     */
    public static int hsvToArgb(float h, float s, float v, int alpha) {
        int rgb = hsvToRgb(h, s, v);
        // alpha (0–255) moves into the top byte. hsvToRgb always packs alpha 0, so XOR acts as OR:
        // alpha 255 with 0x00FF0000 gives 0xFFFF0000.
        alpha <<= 24;
        return alpha ^ rgb;
    }

    public static int hsvToRgb(float h, float s, float v) {
        // Zero saturation returns gray before the range check, so an out-of-range v still throws
        // from rgbaToInt.
        if (s == 0.0f) {
            return rgbaToInt(v, v, v, 0.0f);
        }
        if (s < 0.0 || s > 1.0 || v < 0.0 || v > 1.0) {
            throw new IllegalArgumentException();
        }

        // Keeps only the fractional part of h (1.25 becomes 0.25) and scales it to six hue
        // sectors; i picks the sector and f the position within it.
        h = h - (float) Math.floor(h);
        h *= 6f;
        int i = (int) h;

        float f = h - (float) i;
        float p = v * (1.0f - s);
        float q = v * (1.0f - s * f);
        float t = v * (1.0f - s * (1.0f - f));
        // Example with h 0.5, s 1, v 1: h becomes 3, i is 3 and f is 0, so p is 0 and q is 1, and
        // case 3 gives (0,1,1), cyan, 0x0000FFFF.
        switch (i) {
            case 0:
                return rgbaToInt(v, t, p, 0.0f);
            case 1:
                return rgbaToInt(q, v, p, 0.0f);
            case 2:
                return rgbaToInt(p, v, t, 0.0f);
            case 3:
                return rgbaToInt(p, q, v, 0.0f);
            case 4:
                return rgbaToInt(t, p, v, 0.0f);
            case 5:
                return rgbaToInt(v, p, q, 0.0f);
            default:
                break;
        }
        throw new InternalError("impossible");
    }

    public static float[] rgbToHsv(int r, int g, int b, float[] hsv) {
        int min, max, delta;
        // A passed hsv array is filled and returned, otherwise a new one is made; r, g and b are
        // 0–255, and h, s and v come out in [0,1].
        if (hsv == null) {
            hsv = new float[3];
        }
        min = r < g ? r : g;
        min = min < b ? min : b;

        max = r > g ? r : g;
        max = max > b ? max : b;

        hsv[2] = (float) max / 255f;

        delta = max - min;

        if (max == 0) hsv[1] = 0;
        else hsv[1] = (float) delta / max;

        if (hsv[1] == 0) hsv[0] = 0f;
        else {
            // Hue is the offset within the sector of the largest channel; on ties r wins, then g.
            if (r == max) hsv[0] = (g - b) / (float) (delta * 6);
            else if (g == max) hsv[0] = (b - r) / (float) (delta * 6) + (1f / 3f);
            else hsv[0] = (r - g) / (float) (delta * 6) + (2f / 3f);

            // A negative hue wraps around: (255,0,128) gives (0−128)/1530 ≈ −0.084, which becomes
            // ≈ 0.916.
            if (hsv[0] < 0f)
                hsv[0] += 1f;
        }
        return hsv;
    }

    public static void notifyGallery(File photo) {
        try {
            // Asks the media scanner to index the file so it shows in the gallery; the application
            // context is used, so no activity is needed.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(photo);
            intent.setData(contentUri);
            App app = App.getInstance();
            app.getApplicationContext().sendBroadcast(intent);
            Utils.logWarn("refresh gallery");

        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

}
