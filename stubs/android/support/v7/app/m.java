package android.support.v7.app;

import android.app.Activity;

/**
 * Stand-in for the support library's activity base, which BaseStackActivity extends under its
 * shrunk name. The library is served only as AARs that need their own theme resources, so this is
 * a plain Activity.
 */
public class m extends Activity {
}
