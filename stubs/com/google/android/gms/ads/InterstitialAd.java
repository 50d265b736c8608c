// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): an interstitial that
// "loads" at once and calls onAdLoaded; show() logs that it is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    /** Shows the loaded ad. */
    public void show() {
        Log.i("AdsStandIn", "google interstitial shown for " + adUnitId);
    }
}
