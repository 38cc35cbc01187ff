/*
 * Runs the project list screen. onCreate loads the app state, builds a content layout that holds
 * ProjectListView, then sets up billing, interstitial ads and a permission request. A plan opens
 * as a stacked PlanView over the list, and the measuring screen is launched with request code 3.
 * onActivityResult handles the return from that screen and also purchases, shares, renames and the
 * permission check. Each back press removes one layer: the overlay, then a stacked view, before
 * the activity leaves. Status and navigation bars are hidden only while a single PlanView is on
 * the stack.
 */
package com.soltavan.plan.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.measure.Preferences;
import app.platform.BillingManager;
import app.platform.InterstitialAdManager;
import app.platform.PermissionHelper;
import app.scene.ExitHandler;
import app.scene.Utils;
import app.ui.base.BaseControlView;
import app.ui.dialog.PlanView;
import app.ui.dialog.ProjectListView;
import app.ui.waiting.WaitingView;

import com.soltavan.plan.R;
import com.soltavan.plan.app.App;
import com.soltavan.plan.widget.TitleBar;

import java.io.File;

import org.json.JSONObject;

public class ProjectActivity extends BaseStackActivity {

    /**
     * The list that lies under every stacked view. It receives each button click and is stopped
     * and started together with the activity.
     */
    public ProjectListView projectView;
    /**
     * Must hold the open plan when a rename result arrives, because that branch reads its project
     * name.
     */
    public PlanView planView;
    public InterstitialAdManager adManager;
    public BillingManager billingHelper;
    private ExitHandler exitHandler;
    PermissionHelper permissionHelper;

    TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Loads the state, which also records the real screen size, before the layout is built.
        // Billing and ads are set up only after the layout exists.
        super.onCreate(savedInstanceState);

        Utils.logWarn("ProjectActivity onCreate");
        initialize();
        initLayout();

        billingHelper = new BillingManager(this);
        adManager = new InterstitialAdManager(this);

        permissionHelper = new PermissionHelper(this);
        permissionHelper.requestPermissions();
    }

    /**
     * Adds the waiting view only when none is shown, so repeated calls don't start extra timers.
     * After 3 s it is removed, and a purchase view left on top is popped as well. While it is
     * shown, onBackPressed ignores back.
     */
    public void showWaiting() {
        Utils.logInfo("showWaitingView");
        if (this.waitingView == null) {
            this.waitingView = (WaitingView) createView(R.id.waiting, null);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.contentLayout.addView(this.waitingView, layoutParams);
            new Handler().postDelayed(() -> {
                hideWaiting();
                if (viewStack.size() > 0 && viewStack.peek().getId() == R.id.view_purchase) {
                    popTopView();
                }
            }, 3000L);
        }
    }

    /**
     * Uses the real display size, which includes the areas under the system bars, so the slide
     * offsets in showView span the whole screen.
     */
    public void updateScreenSize() {
        Display display = getWindowManager().getDefaultDisplay();
        Point realSize = new Point();
        display.getRealSize(realSize);
        this.app.screenWidth = realSize.x;
        this.app.screenHeight = realSize.y;
    }

    /**
     * contentLayout becomes the root content view, so the findViewById calls that follow search
     * the list view's tree. Any exception is logged and leaves the layout partly built.
     */
    public void initLayout() {
        try {
            contentLayout = new RelativeLayout(this);
            this.projectView = new ProjectListView(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.contentLayout.addView(this.projectView, layoutParams);
            setContentView(this.contentLayout);
            this.exitHandler = new ExitHandler(this);
            setTitleText(R.string.app_name);
            titleBar = findViewById(R.id.widget_title);
            titleBar.useMenuIcon();
        } catch (Exception e) {
            Utils.logError(e.toString());
        }
    }

    public void initialize() {
        loadAppState();
    }

    /**
     * Reads persisted settings into the shared App, refreshes the screen size and then clears all
     * per-plan state.
     */
    public void loadAppState() {
        this.app.unitIndex = this.app.getUnit();
        this.app.showHelp = this.app.shouldShowUndoTip();
        this.app.tool = this.app.getMeasureType();
        updateScreenSize();
        resetState();
    }

    /**
     * goToMain calls this so the measuring screen starts with no selection, no tracked plane,
     * empty collections and dirtyFlag false.
     */
    public void resetState() {
        this.app.mode = 1;
        this.app.scale = 1.0F;
        this.app.trackedPlane = null;
        this.app.selected = null;
        this.app.selectedAnchor = null;
        this.app.measures.clear();
        this.app.annotations.clear();
        this.app.outline.clear();
        this.app.scratch.clear();
        this.app.cameraState = 0;
        this.app.dirtyFlag = false;
    }

    public void hideWaiting() {
        if (this.waitingView != null) {
            this.contentLayout.removeView(this.waitingView);
            this.waitingView = null;
            Utils.logInfo("hideWaitingView");
        }
    }

    public void goToMain() {
        resetState();
        // Request code 3 marks this launch, so onActivityResult can open the saved plan when the
        // measuring screen returns.
        startActivityForResult(new Intent(this, MainActivity.class), 3);
    }

    /**
     * Pops the top view and then asks for an interstitial ad; an exception from either step is
     * logged.
     */
    public void closeCurrent() {
        try {
            popTopView();
            adManager.showInterstitial();
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

    /**
     * Refuses while any view is stacked, so only one plan is open at a time. If the data file
     * fails to load, a long toast is shown and the stack is left unchanged. Otherwise it sets
     * pitch to -45 and the grid to 20 on the shared App, hides the system bars and pushes a
     * PlanView with pref as its argument.
     */
    public void openPlan(Preferences pref) {
        if (getStackSize() > 0)
            return;

        if (!this.app.loadMeasures(pref.getDataPath())) {
            Toast.makeText(this, R.string.error_invalid_data_file, Toast.LENGTH_LONG).show();
            return;
        }

        this.app.pitch = -45F;
        this.app.gridSize = 20F;
        setFullScreen(false);
        showView(R.id.view_plan, pref);
    }

    // override
    @Override
    public void onButtonClick(View view) {
        // Back and menu are handled here and stop. Delete also triggers back but then falls
        // through, so the list and the top stacked view see the click too.
        switch (view.getId()) {
            case R.id.btn_back:
                onBackPressed();
                return;
            case R.id.btn_delete:
                onBackPressed();
                break;
            case R.id.btn_menu:
                showViewById(R.id.menu);
                return;
        }

        this.projectView.onButtonClick(view);
        if (this.viewStack.size() > 0) {
            ((BaseControlView) this.viewStack.peek()).onButtonClick(view);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Reloads the projects only when at least two results arrived and the first two were
        // granted. Anything else, including a cancelled request with empty results, opens the
        // settings dialog.
        if (requestCode == 1) {
            if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                projectView.loadProjects();
            } else {
                permissionHelper.showSettingsDialog();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // A shown waiting view swallows the press entirely. Otherwise the overlay, then the top
        // stacked view, is removed, one per press. With nothing left, devices without a soft
        // navigation bar go through ExitHandler, and all others finish directly.
        if (this.waitingView != null) {
            return;
        }

        if (this.overlayView != null) {
            removeOverlay();
            return;
        }

        if (this.viewStack.size() != 0) {
            removeTopView();
            return;
        }

        if (!hasSoftNavBar()) {
            this.exitHandler.handleExit();
            return;
        }

        finish();
    }

    @Override
    protected void onActivityResult(int paramInt1, int paramInt2, Intent paramIntent) {
        // A result code of -1 is Activity.RESULT_OK. An exception in any branch, such as a null
        // intent or purchase JSON that can't be parsed, reaches this handler and is logged as a
        // purchase parse failure.
        try {
            Utils.logWarn("ProjectActivity onActivityResult", new Object[0]);
            if (paramInt1 == 1001) {
                // in-app purchase result
                int respCode = paramIntent.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = paramIntent.getStringExtra("INAPP_PURCHASE_DATA");
                String signStr = paramIntent.getStringExtra("INAPP_DATA_SIGNATURE");
                Utils.logWarn("responseCode:%d, purchaseData:%s, dataSignature:%s", respCode, purchaseData, signStr);

                if (paramInt2 == -1) {
                    JSONObject dataJson = new JSONObject(purchaseData);
                    String sku = dataJson.getString("productId");
                    Utils.logWarn("You have bought the " + sku + ". Excellent choice,adventurer!",
                            new Object[0]);
                    // Only the pro-upgrade product sets app.drawing and pops the top view; any
                    // other product is only logged.
                    if (sku.equals(getString(R.string.sku_pro_upgrade))) {
                        this.app.drawing = true;
                        popTopView();
                    }
                }
            } else if (paramInt1 == 1002) {
                // share finished: remove the temporary file
                try {
                    File shareFile = new File(Utils.getSharePath());
                    shareFile.delete();
                    Utils.notifyGallery(shareFile);
                } catch (Exception e) {
                    Utils.logError(e.getMessage(), new Object[0]);
                }
            } else if (paramInt1 == 3) {
                // returned from the measuring screen
                if (paramInt2 == -1) {
                    projectView.loadProjects();
                    // Points the preferences at app.planPath and asks for a thumbnail. openPlan
                    // still returns early if a view is stacked.
                    Preferences pref = new Preferences();
                    pref.setPath(this.app.planPath);
                    pref.setNeedsThumbnail(true);
                    openPlan(pref);
                }
            } else if (paramInt1 == 4) {
                // project renamed: move its data and image files
                if (paramInt2 == -1) {
                    // The old paths are built from the plan's current name before it changes. A
                    // missing new name ends the branch with no file touched.
                    String oldName = this.planView.project.getName();
                    String oldPath = Utils.getDataFilePath(oldName);
                    String oldImagePath = Utils.getPngPath(oldName);

                    String newName = paramIntent.getStringExtra("EXTRA_NAME");
                    if (newName == null)
                        return;

                    String newPath = Utils.getDataFilePath(newName);
                    String newImagePath = Utils.getPngPath(newName);

                    File dataFile = new File(newPath);
                    File imageFile = new File(newImagePath);
                    File oldFile = new File(oldPath);
                    File oldImage = new File(oldImagePath);
                    // Each file is moved only if it exists. The plan name and the list are then
                    // updated whatever the rename results were.
                    if (oldFile.exists())
                        oldFile.renameTo(dataFile);
                    if (oldImage.exists())
                        oldImage.renameTo(imageFile);
                    planView.project.setName(newName);
                    planView.refreshName();
                    projectView.loadProjects();
                }
            } else if (paramInt1 == 2) {
                // Returning from request 2 without the needed permissions closes the activity.
                if (!permissionHelper.hasPermissions())
                    finish();
            }
        } catch (Exception e) {
            Utils.logWarn("Failed to parse purchase data.", new Object[0]);
            e.printStackTrace();
        }
    }

    @Override
    public void onStackEmpty() {
        // Setting full screen with needTrim true keeps only the immersive-sticky and layout-stable
        // flags, so the system bars show again once the stack is empty.
        if (this.viewStack.size() == 0)
            setFullScreen(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when billingService is non-null.
        if (this.billingHelper.billingService != null)
            unbindService(this.billingHelper.serviceConnection);
    }

    @Override
    public void onPause() {
        // Stops the list first and then every stacked view; onResume restarts them in the same
        // order after its hook.
        super.onPause();
        this.projectView.onStop();
        pauseAllViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResumeExtra();
        this.projectView.onStart();
        resumeAllViews();
    }

    /**
     * An empty hook that a subclass can override; it runs at the start of onResume, before any
     * view is restarted.
     */
    public void onResumeExtra() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, whether focus was gained or lost. After 100 ms it hides the
        // bars only when the stack holds exactly one view and that view is the plan view. Every
        // other stack state keeps only the immersive-sticky and layout-stable flags.
        new Handler().postDelayed(() -> {
            boolean isFullScreen = viewStack.size() == 1 && viewStack.peek().getId() == R.id.view_plan;
            getWindow().getDecorView().setSystemUiVisibility(isFullScreen ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            Utils.logWarn("onWindowFocusChanged isFullScreen:%b", isFullScreen);
        }, 100);
    }

}
