package com.galralor.rana_bismak.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.facebook.ads.i;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Loads banner and interstitial ads for the given context, using Google or Facebook ad networks.
 */
public class AdManager {

    private Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * The size string "smart", in any case, selects the adaptive size; any other value falls back
     * to the default size.
     */
    public void loadBannerAd(RelativeLayout holder, String adLUnitId, String size) {

        final AdView adView = new AdView(context);
        adView.setAdUnitId(adLUnitId);
        if (size.equalsIgnoreCase("smart")) {
            adView.setAdSize(AdSize.g);
        } else {
            adView.setAdSize(AdSize.a);
        }
        // The view is added before the ad loads, so its space is part of the layout while the
        // request runs.
        holder.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void a() {
                super.a();
            }

            @Override
            public void a(int i) {
                super.a(i);
            }

            @Override
            public void b() {
                super.b();
            }

            @Override
            public void c() {
                super.c();
            }

            @Override
            public void d() {
                super.d();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().a();
        adView.loadAd(adRequest);
    }


    /**
     * Each call creates a new interstitial that shows itself as soon as it is loaded; nothing
     * keeps a reference to it.
     */
    public void loadInterstitialAd(String adUnitID) {

        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitID);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void a(int errorCode) {

            }

            @Override
            public void b() {
                interstitialAd.a();
            }

            @Override
            public void c() {

            }

            @Override
            public void a() {
                super.a();
            }

            @Override
            public void d() {
                super.d();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().a();
        interstitialAd.loadAd(adRequest);
    }


    /**
     * The Facebook interstitial is shown from its loaded callback, right after loading ends.
     */
    public void loadFacebookInterstitial(String placementId) {
        final i interstitialAd = new i(context, placementId);
        interstitialAd.a(new com.facebook.ads.a_2() {

            @Override
            public void a(com.facebook.ads.b ad, com.facebook.ads.c adError) {
                super.a(ad, adError);

            }

            @Override
            public void b(com.facebook.ads.b ad) {
                super.b(ad);
            }

            @Override
            public void c(com.facebook.ads.b ad) {
                super.c(ad);
            }

            @Override
            public void a(com.facebook.ads.b ad) {
                super.a(ad);
                interstitialAd.b();
            }

            @Override
            public void d(com.facebook.ads.b ad) {
                super.d(ad);
            }


        });

        // Starts loading; the callback set above handles showing the ad.
        interstitialAd.a();
    }


}
