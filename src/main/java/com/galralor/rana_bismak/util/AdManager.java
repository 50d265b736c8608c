/*
 * Loads ads for the context given at construction: a banner added to a caller-supplied
 * RelativeLayout, or an interstitial from either the Google Mobile Ads SDK or the com.facebook.ads
 * SDK. Each interstitial method builds a fresh ad object, starts loading and shows the ad from its
 * own load callback, so the ad appears as soon as it is ready and nothing appears if loading
 * fails. The other overridden listener methods only pass on to the base class.
 */
package com.galralor.rana_bismak.util;

import android.content.Context;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdManager {

    private Context context;

    public AdManager(Context context) {
        this.context = context;
    }

    /**
     * size must not be null, since equalsIgnoreCase is called on it. "smart" in any letter case
     * picks SMART_BANNER, and any other value, including an empty string, picks the standard
     * BANNER.
     */
    public void loadBannerAd(RelativeLayout holder, String adUnitId, String size) {

        final AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        if (size.equalsIgnoreCase("smart")) {
            adView.setAdSize(AdSize.SMART_BANNER);
        } else {
            adView.setAdSize(AdSize.BANNER);
        }
        // Added before the request is sent; the method keeps no reference to the view, so the
        // layout is its only owner.
        holder.addView(adView);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }


    public void loadInterstitialAd(String adUnitID) {

        // A new object on each call, reachable afterwards only through the listener, so calling
        // twice loads and may show two ads.
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitID);
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }

            @Override
            public void onAdLeftApplication() {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    public void loadFacebookInterstitial(String placementId) {
        // The placement id goes to the constructor here, while the Google interstitial takes its
        // unit id through a setter.
        final com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new com.facebook.ads.AbstractAdListener() {

            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                super.onError(ad, adError);

            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {
                super.onAdClicked(ad);
            }

            @Override
            public void onLoggingImpression(com.facebook.ads.Ad ad) {
                super.onLoggingImpression(ad);
            }

            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {
                super.onAdLoaded(ad);
                // Shown from onAdLoaded, as with the Google interstitial; load errors reach
                // onError, which only calls the base class.
                interstitialAd.show();
            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {
                super.onInterstitialDisplayed(ad);
            }


        });

        interstitialAd.loadAd();
    }


}
