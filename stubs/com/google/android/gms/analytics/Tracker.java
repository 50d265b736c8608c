// Stand-in for Google Analytics (an analytics service, not rebuilt here): only the members the app calls.
package com.google.android.gms.analytics;

public class Tracker {

    /** Turns advertising id collection on or off. */
    public void a(boolean enabled) {
    }

    /** Turns exception reporting on or off. */
    public void b(boolean enabled) {
    }

    /** Turns automatic activity tracking on or off. */
    public void c(boolean enabled) {
    }
}
