/*
 * Covers the path from app start to the main screen's extras: the font and analytics set at start,
 * the splash buttons and their links, interstitial and banner ads, the other-apps strip and push
 * messages. Ad, analytics and +1 behaviour is checked through info messages logged under their
 * tags, which the logged helper collects. A link opens only if some app in the shadow package
 * manager resolves it, and installAppFor registers one before the activity starts.
 */
package com.galralor.rana_bismak;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galralor.rana_bismak.services.MyFirebaseMessagingService;
import com.galralor.rana_bismak.util.AnalyticsTrackers;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * App start, the splash screen, ads, other apps and push messages.
 */
public class SplashTest extends AppTest {

    /**
     * Prefix of store page links; a package name appended gives that app's page.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    /** Lets an installed app open the link, as a browser or the store would. */
    private static void installAppFor(String url) {
        // A minimal ResolveInfo naming some activity is enough for the package manager shadow to
        // report that the view intent can be handled.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), info);
    }

    @Test
    public void launcherOpensSplashWithItsButtons() {
        SplashActivity splash = startFromLauncher();
        for (int id : new int[]{R.id.ibStart, R.id.btnVote, R.id.btnPolicy, R.id.plus_one_button}) {
            assertEquals(View.VISIBLE, splash.findViewById(id).getVisibility());
        }
    }

    @Test
    public void appStartSetsFontTrackerAndAds() {
        // App start has already replaced Typeface.SERIF, so its shadow's family name ends with the
        // bundled font's asset path.
        assertTrue(shadowOf(Typeface.SERIF).getFontDescription().getFamilyName().endsWith("fonts/NotoKufiArabic-Regular.ttf"));
        AnalyticsTrackers trackers = AnalyticsTrackers.getInstance();
        // The same object twice shows the tracker is created once and then reused.
        assertSame(trackers.getTracker(AnalyticsTrackers.TrackerName.APP), trackers.getTracker(AnalyticsTrackers.TrackerName.APP));
        // Exactly one tracker creation and one ads initialisation are logged for the app start.
        assertEquals(1, logged("AnalyticsStandIn").stream().filter(m -> m.startsWith("tracker UA-")).count());
        assertEquals(1, logged("AdsStandIn").stream().filter(m -> m.startsWith("ads initialised")).count());
    }

    @Test(expected = IllegalStateException.class)
    public void secondTrackerInitialisationThrows() {
        // The trackers were already initialised when the app started for this test, so this second
        // call throws.
        AnalyticsTrackers.initialize(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstStartTapShowsInterstitialThenOpensMainScreen() {
        SplashActivity splash = startFromLauncher();
        splash.findViewById(R.id.ibStart).performClick();
        // The first tap shows an interstitial and starts nothing; the second tap opens the main
        // screen.
        assertTrue(logged("AdsStandIn").stream().anyMatch(m -> m.startsWith("google interstitial shown")));
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.ibStart).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void voteAndPolicyOpenTheirLinks() {
        // Both links are made openable before the splash starts.
        installAppFor(STORE + "com.galralor.rana_bismak");
        installAppFor("http://apps-policy.example");
        SplashActivity splash = startFromLauncher();

        splash.findViewById(R.id.btnVote).performClick();
        assertEquals(Uri.parse(STORE + "com.galralor.rana_bismak"), shadowOf(splash).getNextStartedActivity().getData());
        splash.findViewById(R.id.btnPolicy).performClick();
        assertEquals(Uri.parse("http://apps-policy.example"), shadowOf(splash).getNextStartedActivity().getData());
    }

    @Test
    public void linkThatNoAppOpensShowsErrorToast() {
        SplashActivity splash = startFromLauncher();
        // With nothing able to open the link, no activity starts and the splash shows the error
        // toast.
        splash.findViewById(R.id.btnVote).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(splash.getString(R.string.error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusOneButtonIsInitialisedOnEveryResume() {
        // Setup, then pause and resume, gives two resumes, and each one logs an initialisation
        // with the app's store link; hence two equal messages.
        Robolectric.buildActivity(SplashActivity.class).setup().pause().resume();
        assertEquals(Collections.nCopies(2, "+1 button initialised with " + STORE + "com.galralor.rana_bismak"),
                logged("PlusOneStandIn"));
    }

    @Test
    public void mainScreenHoldsSmartBanner() {
        RelativeLayout banner = openMainScreen().findViewById(R.id.adsBanner);
        // The banner view is the first child of its container.
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertTrue(logged("AdsStandIn").contains("banner smart_banner shown for ca-app-pub-0000000000000000/0000000000"));
    }

    @Test
    public void everyThirdRowTapShowsInterstitialAlternatingNetworks() {
        MainActivity main = openMainScreen();
        RecyclerView grid = main.findViewById(R.id.rvRingtones);
        List<Integer> adTaps = new ArrayList<>();
        List<String> networks = new ArrayList<>();
        // Seven taps alternate rows 1 and 0 by tap % 2 and use the option button on taps 3 and 6,
        // play otherwise. Only messages logged during each tap count, found from the log size
        // taken before it.
        for (int tap = 1; tap <= 7; tap++) {
            int logSize = logged("AdsStandIn").size();
            grid.getChildAt(tap % 2).findViewById(tap % 3 == 0 ? R.id.ibOption : R.id.ibPlayer).performClick();
            idle();
            for (String message : logged("AdsStandIn").subList(logSize, logged("AdsStandIn").size())) {
                if (message.contains("interstitial shown")) {
                    adTaps.add(tap);
                    // The network name is the first word of the message.
                    networks.add(message.split(" ")[0]);
                }
            }
        }
        // Interstitials come on taps 1, 4 and 7, every third tap starting with the first and
        // whichever button was pressed, and the two networks take turns.
        assertEquals(Arrays.asList(1, 4, 7), adTaps);
        assertEquals(Arrays.asList("google", "facebook", "google"), networks);
    }

    @Test
    public void otherAppButtonOpensItsStorePage() {
        // Only the second other app's store page is made openable.
        installAppFor(STORE + "com.example.other_app_two");
        MainActivity main = openMainScreen();
        LinearLayout apps = main.findViewById(R.id.contenair_otherapps);
        // The strip holds two buttons; the second shows its own drawable and opens its store page.
        assertEquals(2, apps.getChildCount());
        assertEquals(R.drawable.other_app_two, shadowOf(((ImageView) apps.getChildAt(1)).getDrawable()).getCreatedFromResId());
        apps.getChildAt(1).performClick();
        assertEquals(Uri.parse(STORE + "com.example.other_app_two"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void pushMessageBecomesNotificationOpeningSplash() {
        // Title and body go in as intent extras, and startCommand runs the service's handling of
        // them.
        Intent delivery = new Intent(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class)
                .putExtra("title", "New tones").putExtra("body", "Four new ringtones");
        Robolectric.buildService(MyFirebaseMessagingService.class, delivery).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted under id 0.
        Notification notification = shadowOf(manager).getNotification(0);
        assertNotNull(notification);
        assertEquals("New tones", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Four new ringtones", notification.extras.getString(Notification.EXTRA_TEXT));
        PendingIntent tap = notification.contentIntent;
        // Tapping it opens the splash screen, as the pending intent's saved intent names.
        assertEquals(SplashActivity.class.getName(), shadowOf(tap).getSavedIntent().getComponent().getClassName());
    }
}
