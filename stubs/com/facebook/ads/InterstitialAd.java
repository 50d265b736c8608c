// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an interstitial
// that "loads" at once on loadAd() and calls onAdLoaded; show() logs that it is shown.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd implements Ad {

    private final String placementId;
    private AbstractAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public void show() {
        Log.i("AdsStandIn", "facebook interstitial shown for " + placementId);
    }
}
