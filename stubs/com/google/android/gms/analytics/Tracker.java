// Stand-in for Google Analytics (an analytics service, not rebuilt here): only the members the app calls.
package com.google.android.gms.analytics;

public class Tracker {

    public void enableAdvertisingIdCollection(boolean enabled) {
    }

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }
}
