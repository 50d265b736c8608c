// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner view that
// "loads" at once, calls the loaded callback and logs that it is shown.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

public class AdView extends TextView {

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        setText("Ad (" + adSize + ")");
        Log.i("AdsStandIn", "banner " + adSize + " shown for " + adUnitId);
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }
}
