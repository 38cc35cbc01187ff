/*
 * Receives the billing binder for BillingManager. On connect it stores the service interface and
 * schedules the ownership check; on disconnect it clears the interface.
 */
package app.platform;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;

import app.scene.Utils;
import com.android.vending.billing.IInAppBillingService;

class BillingServiceConnection implements ServiceConnection {
    final BillingManager billingManager;

    BillingServiceConnection(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        billingManager.billingService = IInAppBillingService.Stub.asInterface(service);
        Utils.logWarn("connected");
        // The check runs 100 ms later through a Handler on this thread's looper, not inside the
        // callback itself.
        new Handler().postDelayed(() -> billingManager.checkOwnedPurchase(),100);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // After this, billing calls throw inside their try blocks and are only logged.
        billingManager.billingService = null;
    }
}
