/*
 * Loads one interstitial ad on construction and shows it on request. It attaches
 * InterstitialAdListener so that load results reach the owning ProjectActivity. The context must
 * be a ProjectActivity, because the constructor casts it without a check.
 */
package app.platform;

import android.content.Context;

import app.scene.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.soltavan.plan.R;
import com.soltavan.plan.activity.ProjectActivity;

public class InterstitialAdManager  {
    public InterstitialAd interstitial;
    private Context context;
    ProjectActivity activity;

    public InterstitialAdManager(Context context){
        this.context = context;
        // A context of any other type throws ClassCastException here, and that exception is not
        // caught.
        activity = (ProjectActivity) context;
        loadInterstitial();
    }

    private void loadInterstitial() {
        // The ads SDK is initialised with the app id before the ad object is created and loaded.
        MobileAds.initialize(context,context.getString(R.string.app_id));
        interstitial=new InterstitialAd(context);
        interstitial.setAdUnitId(context.getString(R.string.ad_unit_id));
        AdRequest.Builder builder = new AdRequest.Builder();
        // Requests sent from the listed device ids receive test ads instead of live ones.
        builder.addTestDevice("035099360D472FB9ADFF39B5E961B346");
        builder.addTestDevice("91E5FA50B012B93F0F9386A3206615CC");
        builder.addTestDevice("FBFBC1FBCB4929C0100D44D39EE2E9A1");
        builder.addTestDevice("BCE656BB4A5CDA7E6909F9F0601CB3B1");
        builder.addTestDevice("19AE026A6587FC7FD2A076CB9CFBF36A");
        interstitial.loadAd(builder.build());
        interstitial.setAdListener(new InterstitialAdListener(this));
   }

    public void showInterstitial(){
        try {
            // Showing is skipped while the load is unfinished or has failed; in that case the
            // attempt is only logged.
            if (interstitial.isLoaded()) {
                interstitial.show();
            } else {
                Utils.logError("TAG", "The interstitial wasn't loaded yet.");
            }
        }
        catch (Exception e){
            Utils.logError(e.getMessage());
        }
    }
}
