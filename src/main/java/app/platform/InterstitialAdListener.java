/*
 * Handles interstitial ad callbacks for InterstitialAdManager. Most callbacks only log, while a
 * successful load and a no-fill failure dismiss the activity's waiting view.
 */
package app.platform;

import app.scene.Utils;
import com.google.android.gms.ads.AdListener;

class InterstitialAdListener extends AdListener {
    final InterstitialAdManager adManager;
    
    InterstitialAdListener(InterstitialAdManager interstitialAdManager) {
        adManager= interstitialAdManager;
    }

    @Override
    public void onAdClosed() {
        Utils.logError("onAdClosed");
    }

    @Override
    public void onAdImpression() {
        Utils.logError("onAdImpression");
    }

    @Override
    public void onAdLeftApplication() {
        Utils.logError("onAdLeftApplication");
    }

    @Override
    public void onAdLoaded() {
        // The waiting view is closed only if one is showing, with hideWaiting called before
        // closeCurrent.
        if(adManager.activity.waitingView!=null) {
            adManager.activity.hideWaiting();
            adManager.activity.closeCurrent();
        }
        Utils.logError("onAdLoaded");
    }

    @Override
    public void onAdOpened() {
        Utils.logError("onAdOpened");
    }

    @Override
    public void onAdClicked() {
        Utils.logError("onAdClicked");
    }

    @Override
    public void onAdFailedToLoad(int i) {
        // Code 3 is the ads SDK's no-fill error; any other failure leaves the waiting view in
        // place.
        if(i==3 && adManager.activity.waitingView!=null) {
            adManager.activity.hideWaiting();
            adManager.activity.closeCurrent();
        }
        Utils.logError("onAdFailedToLoad: %d",i);
    }
}
