// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): an interstitial
// that "loads" at once on a() and calls the loaded callback a(b); b() shows it, which it logs.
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
        if (listener != null) {
            listener.a(this);
        }
    }

    /** Shows the loaded ad. */
    public void b() {
        Log.i("AdsStandIn", "facebook interstitial shown for " + placementId);
    }
}
