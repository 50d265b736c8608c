/*
 * Base for the Robolectric tests. Its helpers start the app from its launcher intent, reach the
 * main screen through the splash, drain the main looper and collect info-level log messages. An
 * after-hook resets static fields that would otherwise carry state from one test into the next.
 * Subclasses begin with startFromLauncher or openMainScreen and call idle after actions that post
 * work to the main thread.
 */
package com.galralor.rana_bismak;

import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.galralor.rana_bismak.util.AnalyticsTrackers;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does and puts back the statics that live on between tests.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Runs after each test. Clearing the tracker instance lets the next test's app start
     * initialise it again, because a second initialisation throws.
     */
    @After
    public void resetStatics() throws Exception {
        setStatic(AnalyticsTrackers.class, "instance", null);
        // Private statics go through reflection; the two public flags below are assigned directly.
        setStatic(MainActivity.class, "currentRingtone", null);
        setStatic(MainActivity.class, "clickCount", 0);
        setStatic(MainActivity.class, "adToggle", false);
        MainActivity.playlistMode = false;
        MainActivity.settingsWritable = false;
    }

    /**
     * Passing null as the target works only because the field is static. A misspelt name throws
     * NoSuchFieldException and fails the test from the after-hook.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static void idle() {
        // Runs the tasks already queued on the paused main looper, so posted UI work takes effect
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the launcher intent names. */
    static SplashActivity startFromLauncher() {
        // The activity receives the manifest's launch intent, so it sees the same action and
        // category that a launcher start would give.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (SplashActivity) Robolectric.buildActivity(SplashActivity.class, launch).setup().visible().get();
    }

    /** The launcher, then two taps on start. */
    static MainActivity openMainScreen() {
        SplashActivity splash = startFromLauncher();
        // The first tap shows an interstitial and starts nothing; only the second tap starts the
        // main screen.
        splash.findViewById(R.id.ibStart).performClick();
        splash.findViewById(R.id.ibStart).performClick();
        // Robolectric does not start the next activity by itself, so its intent is taken from the
        // splash and built here.
        Intent next = shadowOf(splash).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        idle();
        return main;
    }

    /** The messages that a stand-in logged under the tag. */
    static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Only INFO entries count; debug, warning and error lines under the same tag are
            // dropped.
            if (item.type == Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }
}
