// Stand-in for the Facebook Audience Network SDK (an ad service, not rebuilt here): ad events under
// the short names the app overrides; a(b) is the loaded callback.
package com.facebook.ads;

public abstract class a_2 {

    public void a(b ad, c adError) {
    }

    public void a(b ad) {
    }

    public void b(b ad) {
    }

    public void c(b ad) {
    }

    public void d(b ad) {
    }
}
