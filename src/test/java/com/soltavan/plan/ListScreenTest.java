/*
 * Robolectric tests of the plan list screen in ProjectActivity, using PlanTestSupport to grant
 * permissions, write plan files, start past the purchase gate and advance the looper clock with
 * idle. Each test pins a visible behaviour: list order and filtering, the gate and its timed
 * close, the billing check, the menu views, back handling and the permission refusal dialog.
 */
package com.soltavan.plan;

import static com.soltavan.plan.PlanTestSupport.idle;
import static com.soltavan.plan.PlanTestSupport.list;
import static com.soltavan.plan.PlanTestSupport.startPastGate;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.measure.Preferences;
import app.scene.Utils;

import com.android.vending.billing.IInAppBillingService;
import com.soltavan.plan.activity.ProjectActivity;
import com.soltavan.plan.app.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The plan list, the purchase gate, the menu with settings, rate and about, and back. */
@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {

    @Test
    public void startListsPlansNewestFirst() throws Exception {
        PlanTestSupport.grantPermissions();
        File older = PlanTestSupport.write("Kitchen", "{}");
        File newer = PlanTestSupport.write("Bedroom", "{}");
        // Modification times, not write order, set the list order: 2,000,000 ms beats 1,000,000
        // ms, so Bedroom comes first.
        older.setLastModified(1_000_000L);
        newer.setLastModified(2_000_000L);
        // A picture and the share file in the same folder must not show as plans, so the count
        // stays 2.
        new File(Utils.getDataDir(), "notes.png").createNewFile();
        new File(Utils.getSharePath()).createNewFile();

        ProjectActivity activity = startPastGate();
        ListView listView = list(activity);
        assertEquals(2, listView.getAdapter().getCount());
        assertEquals("Bedroom", ((Preferences) listView.getAdapter().getItem(0)).getName());
        assertEquals("Kitchen", ((Preferences) listView.getAdapter().getItem(1)).getName());
        // The row view shows the plan name in its title.
        TextView title = listView.getAdapter().getView(0, null, listView).findViewById(R.id.textview_title);
        assertEquals("Bedroom", title.getText().toString());
    }

    @Test
    public void gateShowsAtStartAndContinueClosesItAfterTheWait() {
        PlanTestSupport.grantPermissions();
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        // idle(200) lets start-up work run; with no purchase found the gate sits on the stack and
        // drawing stays off.
        idle(200);
        assertEquals(R.id.view_purchase, activity.viewStack.peek().getId());
        assertFalse(App.getInstance().drawing);

        // Upgrade asks the store, which sells nothing here: the gate stays.
        activity.findViewById(R.id.btn_upgrade).performClick();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(1, activity.getStackSize());

        activity.findViewById(R.id.btn_continue).performClick();
        assertNotNull(activity.waitingView);
        // The gate closes between 2.9 and 3.1 s after Continue. It is still there after 2900 ms
        // and gone 200 ms later along with the waiting view, and the activity stays open.
        idle(2900);
        assertEquals(1, activity.getStackSize());
        idle(200);
        assertEquals(0, activity.getStackSize());
        assertNull(activity.waitingView);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backOnTheGateLeavesTheApp() {
        PlanTestSupport.grantPermissions();
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        idle(200);
        // Back with the gate showing finishes the activity instead of popping the gate.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void ownedUpgradeFoundByTheStoreShowsNoGate() {
        PlanTestSupport.grantPermissions();
        // A fake billing service with a recorded pro_upgrade purchase is bound under the store's
        // component name, so the start-up check finds it.
        IInAppBillingService.Store store = new IInAppBillingService.Store();
        store.recordPurchase("pro_upgrade");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "Billing"), store);
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        idle(200);
        assertEquals(0, activity.getStackSize());
        assertTrue(App.getInstance().drawing);
    }

    @Test
    public void menuSettingsSetsTheUnitThatLengthsUse() {
        ProjectActivity activity = startPastGate();
        App app = App.getInstance();
        activity.findViewById(R.id.btn_menu).performClick();
        activity.findViewById(R.id.setting).performClick();
        RadioGroup units = activity.findViewById(R.id.radiogroup_unit);
        assertEquals(6, units.getChildCount());
        // The checked button on first open is cm, and every unit has its own row, six in all.
        assertEquals("cm", ((TextView) units.findViewById(units.getCheckedRadioButtonId())).getText().toString());

        // Choosing mm stores unit 0: 0.5 m reads 500 and 2.5 m reads 2,500 with a grouping comma,
        // and area labels take the squared sign.
        units.getChildAt(0).performClick();
        assertEquals(0, app.unitIndex);
        assertEquals(0, app.getUnit());
        assertEquals("500", app.formatLength(0.5f, 1));
        assertEquals("2,500", app.formatLength(2.5f, 1));
        assertEquals("mm\u00B2", app.getUnitLabel(2));

        // Child 4 is ft: 2.5 m divided by 0.3048 is 8.2021, shown with two decimals as 8.20.
        units.getChildAt(4).performClick();
        assertEquals("8.20", app.formatLength(2.5f, 1));
        assertEquals("", app.formatLength(0f, 1));
    }

    @Test
    public void menuRateOpensTheStorePage() {
        ProjectActivity activity = startPastGate();
        activity.findViewById(R.id.btn_menu).performClick();
        activity.findViewById(R.id.rate).performClick();
        // Rate opens a VIEW intent on the app's store details page.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=com.soltavan.plan", intent.getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensALicenceText() {
        ProjectActivity activity = startPastGate();
        activity.findViewById(R.id.btn_menu).performClick();
        activity.findViewById(R.id.about).performClick();
        // The about view shows the version name.
        assertEquals("1.0", ((TextView) activity.findViewById(R.id.textview_version)).getText().toString());

        // Two taps reach the first licence text, pushed as a new view on the stack.
        activity.findViewById(R.id.open_license).performClick();
        activity.findViewById(R.id.open_license_1).performClick();
        assertEquals(R.id.open_license_content, activity.viewStack.peek().getId());
        TextView content = activity.viewStack.peek().findViewById(R.id.textview_content);
        assertEquals(activity.getString(R.string.open_license_content_1), content.getText().toString());

        // Back climbs down the stack one view at a time.
        activity.findViewById(R.id.btn_back).performClick();
        assertEquals(R.id.open_license, activity.viewStack.peek().getId());
    }

    @Test
    public void backTwiceOnTheListLeaves() {
        ProjectActivity activity = startPastGate();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.press_back_again), ShadowToast.getTextOfLatestToast());
        // 2500 ms is past the 2-second window, so the second press only shows the toast again and
        // restarts the window; the third, 500 ms later, finishes.
        idle(2500);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        idle(500);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refusedPermissionOpensTheSettingsDialog() {
        ProjectActivity activity = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        // Start-up asks for two permissions, and denying the first is enough to open the dialog.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(2, asked.length);
        activity.onRequestPermissionsResult(1, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.permission_is_require),
                shadowOf(dialog).getMessage().toString());
        // Its positive button opens the app's own details page in system settings, named by its
        // package.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("package:com.soltavan.plan", settings.getDataString());

        // An interrupted request delivers empty arrays, and the dialog opens again.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        // assertNotSame shows a new dialog was built rather than the old one reused.
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
