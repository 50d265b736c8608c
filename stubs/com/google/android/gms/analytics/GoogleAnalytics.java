// Stand-in for Google Analytics (an analytics service, not rebuilt here): only the members the app calls.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private int dispatchPeriodSeconds;

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public void setLocalDispatchPeriod(int seconds) {
        dispatchPeriodSeconds = seconds;
    }

    public Tracker newTracker(String trackingId) {
        Log.i("AnalyticsStandIn", "tracker " + trackingId + " created, dispatch every " + dispatchPeriodSeconds + "s");
        return new Tracker();
    }
}
