package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the store's in-app billing service (not served as a jar). The store answers unpaid:
 * getPurchases lists only what a test itself recorded with Store.recordPurchase, and getBuyIntent
 * gives no BUY_INTENT, so nothing can be bought. The app's own code never records a purchase.
 */
public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the binder when it is one; a null binder, which is what the host
         * hands over when no service is registered, connects to an empty store.
         */
        public static IInAppBillingService asInterface(IBinder binder) {
            // AIDL-generated code gives null for a null binder and a proxy for a remote one. Here
            // any binder without a local IInAppBillingService gets a new, empty Store.
            if (binder != null) {
                IInterface local = binder.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService)
                    return (IInAppBillingService) local;
            }
            return new Store();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The stand-in store: it holds the purchases that a test recorded, and sells nothing. */
    final class Store extends Stub {
        private final ArrayList<String> ownedSkus = new ArrayList<>();

        public void recordPurchase(String sku) {
            ownedSkus.add(sku);
        }

        /**
         * All arguments are ignored, so every recorded SKU is listed whatever the type or token.
         * The data holds only productId and the signatures are empty, unlike the store's signed
         * purchase data.
         */
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type,
                                   String continuationToken) {
            Bundle owned = new Bundle();
            owned.putInt("RESPONSE_CODE", 0);
            ArrayList<String> data = new ArrayList<>();
            ArrayList<String> signatures = new ArrayList<>();
            for (String sku : ownedSkus) {
                data.add("{\"productId\":\"" + sku + "\"}");
                signatures.add("");
            }
            owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedSkus));
            owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
            owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
            return owned;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                   String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", 0);
            return answer;
        }
    }
}
