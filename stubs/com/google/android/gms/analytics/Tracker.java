// Stand-in for Google Analytics (an analytics service, not rebuilt here): only the members the app calls.
package com.google.android.gms.analytics;

public class Tracker {

    private boolean advertisingIdCollection;
    private boolean exceptionReporting;
    private boolean autoActivityTracking;

    public void a(boolean enabled) {
        advertisingIdCollection = enabled;
    }

    public void b(boolean enabled) {
        exceptionReporting = enabled;
    }

    public void c(boolean enabled) {
        autoActivityTracking = enabled;
    }
}
