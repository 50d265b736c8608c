/*
 * Shows the opening screen, logs a Firebase Analytics event on creation and wires three buttons
 * plus a +1 button. The start button works in two steps through the adShown flag: the first click
 * requests an interstitial ad, which shows itself as soon as it loads, and every later click opens
 * MainActivity. The vote and policy buttons each log their own event and open a web address in
 * whatever app can view it, showing an error toast when none can.
 */
package com.galralor.rana_bismak;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.plus.PlusOneButton;
import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    // Firebase instance variables
    private FirebaseAnalytics analytics;

    private ImageButton startButton;
    private InterstitialAd interstitialAd;

    private PlusOneButton plusOneButton;
    private Button policyButton;
    private Bundle bundle;
    /**
     * Set on the first start click and never cleared, so it stays true even if that ad fails to
     * load; it is false again only in a new instance of the activity, such as one recreated after
     * a configuration change.
     */
    private boolean adShown = false;

    private void setupStartButton() {
        startButton.setOnClickListener(this);
        startButton.setImageResource(R.drawable.click_start);
    }


    /**
     * Each call builds a new InterstitialAd and replaces the field, so the earlier ad object is
     * dropped.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(int errorCode) {

            }

            @Override
            public void onAdLoaded() {
                // The ad shows from inside its own load callback, so it appears as soon as loading
                // ends; a failed load shows nothing.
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


    @Override
    public void onClick(View view) {

        // The first click loads the interstitial, later clicks open the main screen
        if (!adShown) {
            // Set before the request starts, so a second click while the ad is still loading opens
            // MainActivity instead of requesting another ad.
            adShown = true;
            loadInterstitialAd();
        } else {
            startActivity(new Intent(this, MainActivity.class));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        analytics = FirebaseAnalytics.getInstance(this);
        // An empty bundle, so each event carries only its name and no parameters.
        bundle = new Bundle();
        analytics.logEvent("splash_activity", bundle);

        plusOneButton = findViewById(R.id.plus_one_button);
        startButton = findViewById(R.id.ibStart);
        policyButton = findViewById(R.id.btnPolicy);
        Button voteButton = findViewById(R.id.btnVote);
        voteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared bundle field gets a fresh empty bundle before each event.
                bundle = new Bundle();
                analytics.logEvent("vote_button", bundle);
                Intent myStartActivity = new Intent(Intent.ACTION_VIEW);
                myStartActivity.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.galralor.rana_bismak"));
                // Checks that at least one installed activity can handle the view intent, because
                // startActivity would throw ActivityNotFoundException otherwise.
                if (getPackageManager().queryIntentActivities(myStartActivity, 0).size() > 0) {
                    startActivity(myStartActivity);
                } else {
                    Toast.makeText(SplashActivity.this, getResources().getString(R.string.error),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        policyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bundle = new Bundle();
                analytics.logEvent("privacy_button", bundle);
                Intent myStartActivity = new Intent(Intent.ACTION_VIEW);
                myStartActivity.setData(Uri.parse("http://apps-policy.example"));
                if (getPackageManager().queryIntentActivities(myStartActivity, 0).size() > 0) {
                    startActivity(myStartActivity);
                } else {
                    Toast.makeText(SplashActivity.this, getResources().getString(R.string.error),
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        setupStartButton();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only in onCreate, so the button is set up again each time the
        // screen returns to the foreground; 0 is the activity request code passed to it.
        plusOneButton.initialize("https://play.google.com/store/apps/details?id=com.galralor.rana_bismak", 0);
    }


}
