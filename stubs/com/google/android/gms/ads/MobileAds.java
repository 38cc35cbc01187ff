package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ads SDK (not served as a usable jar): its start-up call, which has no service
 * to reach.
 */
public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
