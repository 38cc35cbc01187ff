package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK (not served as a usable jar): an interstitial ad from a service that
 * never has an ad to show, so it is never loaded and show does nothing.
 */
public final class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /**
     * Ignores the request and never calls the listener, unlike the SDK.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
