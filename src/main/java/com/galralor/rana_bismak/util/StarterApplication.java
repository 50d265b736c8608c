/*
 * Runs once when the app's process starts, before any activity. It sets a default font from the
 * app's assets, initializes the analytics singleton and creates its APP tracker, then initializes
 * the Mobile Ads SDK.
 */
package com.galralor.rana_bismak.util;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;

public class StarterApplication extends Application {
    public static final String TAG = StarterApplication.class.getSimpleName();
    private static StarterApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        FontOverride.setDefaultFont(getApplicationContext(),
                "SERIF",
                "fonts/NotoKufiArabic-Regular.ttf");
        // Initialize the analytics tracker
        AnalyticsTrackers.initialize(this);
        // Must come after initialize, which getInstance requires; creating the APP tracker here
        // turns on its automatic activity tracking from the start.
        AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.TrackerName.APP);

        // Initialize the Mobile Ads SDK
        MobileAds.initialize(getApplicationContext(), "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
    }


}
