package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK (not served as a usable jar): the callbacks of an interstitial ad. The
 * stand-in service never has an ad, so none of them is called.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }

    public void onAdClicked() {
    }

    public void onAdImpression() {
    }
}
