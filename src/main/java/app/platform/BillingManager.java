/*
 * Binds to the Play Store in-app billing service and, once it is connected, checks whether the pro
 * upgrade is owned: if it is, the app's drawing flag is set, and if not, the purchase view is
 * shown. launchPurchase starts the buy flow. BillingServiceConnection sets billingService on
 * connect and clears it on disconnect, so every call that uses it sits in a try block whose
 * exception is only logged. The context must be an Activity, and a BaseStackActivity for the
 * purchase view to appear.
 */
package app.platform;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;

import app.scene.Utils;
import com.android.vending.billing.IInAppBillingService;
import com.soltavan.plan.R;
import com.soltavan.plan.activity.BaseStackActivity;
import com.soltavan.plan.app.App;

import java.util.ArrayList;

public class BillingManager {
    private Context context;
    public IInAppBillingService billingService;
    /**
     * Created as a field so it already exists when the constructor binds with it.
     */
    public ServiceConnection serviceConnection=new BillingServiceConnection(this);

    public BillingManager(Context context) {
        this.context = context;
        bindBillingService();
    }

    private boolean hasProPurchase() {
        try {
            // Queries billing API version 3 for owned one-time items; if billingService is still
            // null, the call throws, the catch runs and the result is false.
            Bundle ownedItems = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            // A response code of 0 means success; any other code falls through to false.
            if (response == 0) {
                ArrayList<String> ownedSkus =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String>  purchaseDataList =
                        ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String>  signatureList =
                        ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String continuationToken =
                        ownedItems.getString("INAPP_CONTINUATION_TOKEN");

                // The three lists are parallel by index; if any of them is missing, the item
                // counts as not purchased.
                if (ownedSkus != null && purchaseDataList != null && signatureList != null) {
                    Utils.logWarn("ownedItems size:%d", ownedSkus.size());
                    for (int i = 0; i < purchaseDataList.size(); ++i) {
                        String purchaseData = purchaseDataList.get(i);
                        String signature = signatureList.get(i);
                        String sku = ownedSkus.get(i);
                        // Only the SKU named by the sku_pro_upgrade resource counts, and the first
                        // match returns true at once.
                        if (sku.compareTo(context.getString(R.string.sku_pro_upgrade)) == 0) {
                            Utils.logError("billQueryPurchaseTest true");
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
        return false;
    }

    final void checkOwnedPurchase() {
        try {
            // Showing the view is posted through runOnUiThread, so the view change runs on the
            // activity's UI thread whichever thread performs the check.
            if (!hasProPurchase()) {
                ((Activity) context).runOnUiThread(() ->
                        ((BaseStackActivity) context).showViewById(R.id.view_purchase));
            }
            else {
                App.getInstance().drawing=true;
            }
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

    private void bindBillingService() {
        Intent bindIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        bindIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the service if needed; the connection callback arrives later, so
        // billingService stays null until then.
        context.bindService(bindIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    public void launchPurchase(){
        try {
            Utils.logWarn("billPurchase");
            // Asks for a buy intent for the fixed pro_upgrade SKU of type inapp.
            Bundle buyIntentBundle = billingService.getBuyIntent(3, context.getPackageName(),
                    "pro_upgrade", "inapp","bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzK");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Request code 1001 tags the purchase result delivered to the activity's
            // onActivityResult; if no intent comes back, nothing is launched.
            if(pendingIntent!=null){
                ((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001,
                        new Intent(),
                        Integer.valueOf(0),
                        Integer.valueOf(0),
                        Integer.valueOf(0));
            }
        } catch (Exception e) {
            Utils.logError(e.getMessage());
        }
    }

}
