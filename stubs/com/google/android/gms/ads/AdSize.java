// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): only the members the app calls.
package com.google.android.gms.ads;

public class AdSize {

    /** The default banner size. */
    public static final AdSize BANNER = new AdSize("banner");
    /** The smart banner, as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize("smart_banner");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
