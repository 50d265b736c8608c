// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an interstitial
// that "loads" at once on a(), calls the loaded callback a(b), and logs when b() shows it.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class i implements b {

    private final String placementId;
    private a_2 listener;

    public i(Context context, String placementId) {
        this.placementId = placementId;
    }

    /** Sets the ad listener. */
    public void a(a_2 listener) {
        this.listener = listener;
    }

    /** Loads the ad. */
    public void a() {
        Log.i("AdsStandIn", "facebook interstitial loaded for " + placementId);
        if (listener != null) {
            listener.a(this);
        }
    }

    /** Shows the loaded ad. */
    public void b() {
        Log.i("AdsStandIn", "facebook interstitial shown for " + placementId);
    }
}
