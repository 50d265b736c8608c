/*
 * Holds one process-wide object that creates Google Analytics trackers on first request and caches
 * them by name. initialize must run exactly once, before getInstance; calling either out of that
 * order throws IllegalStateException. All three entry points are synchronized, so concurrent
 * callers share one instance and one tracker per name.
 */
package com.galralor.rana_bismak.util;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public final class AnalyticsTrackers {

    private final Context context;
    private final Map<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();
    private static AnalyticsTrackers instance;

    /**
     * Identifies the tracker to use.
     */
    public enum TrackerName {
        APP,
    }

    private AnalyticsTrackers(Context context) {
        // Keeps the application context rather than the caller's, so an activity passed in is not
        // held for the life of the singleton.
        this.context = context.getApplicationContext();
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            // Fails fast if asked for before initialize has run.
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public synchronized Tracker getTracker(TrackerName trackerName) {
        if (!trackers.containsKey(trackerName)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker tracker;
            switch (trackerName) {
                case APP:
                    // Hits are stored locally and sent every 1800 seconds, that is every 30
                    // minutes.
                    analytics.setLocalDispatchPeriod(1800);
                    tracker = analytics.newTracker("UA-XXXXXXXX-X");
                    // Turns on automatic activity screen tracking, reporting of uncaught
                    // exceptions and collection of the advertising id.
                    tracker.enableAutoActivityTracking(true);
                    tracker.enableExceptionReporting(true);
                    tracker.enableAdvertisingIdCollection(true);
                    break;
                default:
                    // Any constant added to TrackerName without its own case ends up here at
                    // runtime.
                    throw new IllegalArgumentException("Unhandled analytics target " + trackerName);
            }
            trackers.put(trackerName, tracker);

        }
        return trackers.get(trackerName);
    }


}
