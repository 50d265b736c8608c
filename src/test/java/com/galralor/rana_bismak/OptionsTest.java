/*
 * Exercises the per-ringtone options dialog and the permission flow on the main screen. Sharing
 * copies the raw audio to external storage and opens a chooser. Setting a ringtone, notification
 * or alarm sound copies the file, inserts a row through the media store authority and writes the
 * matching system setting. A content provider registered under MediaStore.AUTHORITY keeps the
 * inserted rows so tests can check them. Storage permission, the write-settings app-op and the
 * storage state are set through shadows, in most tests before the screen opens.
 */
package com.galralor.rana_bismak;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The options dialog, share, set as default, and the permission steps.
 */
public class OptionsTest extends AppTest {

    /** Stands for the device's media store, which Robolectric has none of. */
    public static class MediaStoreProvider extends ContentProvider {

        /**
         * Each inserted ContentValues, in insert order. Tests read this list directly after the
         * app writes through its content resolver.
         */
        final List<ContentValues> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values);
            // The returned id is the row count after the insert, so the first insert gets id 1 and
            // the third gets id 3; the settings check depends on this.
            return ContentUris.withAppendedId(uri, rows.size());
        }

        @Override
        public String getType(Uri uri) {
            // Every URI reports the same MIME type.
            return "audio/mpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Any query gets a null cursor.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static void grantStorage() {
        // Grants on the application's shadow, so permission checks made afterwards by any activity
        // see the grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static void setWriteSettings(int mode) {
        Context app = RuntimeEnvironment.getApplication();
        // MODE_ALLOWED or MODE_ERRORED here decides whether this app's uid and package are allowed
        // to write system settings.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), mode);
    }

    private static Dialog openOptions(MainActivity main, int position) {
        RecyclerView grid = main.findViewById(R.id.rvRingtones);
        // The row must have a bound view holder. The dialog returned is simply the latest one
        // Robolectric recorded.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ibOption).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Finds the view showing the text in the window, as a user reads it. */
    private static View viewWithText(View view, String text) {
        // Depth-first search that returns the first TextView whose whole text equals the argument,
        // or null if none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void optionDialogShowsTitleAndExitCloses() {
        Dialog dialog = openOptions(openMainScreen(), 1);
        // Position 1 has no stored name and gets the same generated name as its grid row.
        assertEquals("Ringtone 2", ((TextView) dialog.findViewById(R.id.tvDialogTitle)).getText().toString());
        // No permission is granted in this test and the set-as-default controls are gone; the
        // tests below grant both and see them.
        assertEquals(View.GONE, dialog.findViewById(R.id.llControl).getVisibility());
        dialog.findViewById(R.id.bExit).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareCopiesTheAudioAndOpensChooser() throws Exception {
        MainActivity main = openMainScreen();
        openOptions(main, 0).findViewById(R.id.ibShare).performClick();

        // The share copy lands under a fixed folder in external storage and keeps the raw
        // resource's file name.
        File copy = new File(Environment.getExternalStorageDirectory(), "com.example.ringtones/audio/tone_one.mp3");
        try (InputStream raw = main.getResources().openRawResource(R.raw.tone_one)) {
            // Comparing bytes shows the whole raw resource was copied, not just that a file was
            // created.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        // The chooser wraps the send intent, whose stream extra is a file URI of the copy.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(copy), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void setAsDefaultCopiesInsertsAndSetsEachType() {
        // Storage permission, settings access and mounted storage are all in place, and the
        // provider registered, before the screen opens.
        grantStorage();
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = openMainScreen();
        // Parallel arrays indexed by type, where 0 is ringtone, 1 notification and 2 alarm; grid
        // row i is used for type i.
        int[] buttons = {R.id.ibRingtone, R.id.ibNotification, R.id.ibAlarm};
        String[] folders = {"_ringtones", "_notifications", "_alarms"};
        String[] flags = {MediaStore.Audio.Media.IS_RINGTONE, MediaStore.Audio.Media.IS_NOTIFICATION, MediaStore.Audio.Media.IS_ALARM};
        String[] settings = {Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT};
        int[] toasts = {R.string.default_ringtone_set_successfully, R.string.default_notification_set_successfully,
                R.string.default_alarm_set_successfully};
        for (int type = 0; type < 3; type++) {
            Dialog options = openOptions(main, type);
            assertEquals(View.VISIBLE, options.findViewById(R.id.llControl).getVisibility());
            options.findViewById(buttons[type]).performClick();
            idle();
            // The type button only opens a yes/no question; the copy starts after Yes.
            ShadowDialog.getLatestDialog().findViewById(R.id.ibYes).performClick();
            idle();

            String name = main.getResources().getStringArray(R.array.ringtones_pistes)[type];
            // The copy goes to a folder named by the package name plus the type suffix, under the
            // name listed for that ringtone.
            File copy = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + folders[type] + "/" + name);
            assertTrue(copy.length() > 0);
            // Inserts happen in loop order, so row type belongs to this pass. Its id, type + 1, is
            // what the stored setting URI must end with.
            ContentValues row = media.rows.get(type);
            assertEquals(copy.getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
            assertTrue(row.getAsBoolean(flags[type]));
            assertTrue(Settings.System.getString(main.getContentResolver(), settings[type]).endsWith("/audio/media/" + (type + 1)));
            assertEquals(main.getString(toasts[type]), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void failedCopyShowsNoSuccessAndSetsNothing() throws Exception {
        grantStorage();
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = openMainScreen();
        // A file stands where the ringtone folder goes, so the copy cannot be written.
        File folder = new File(Environment.getExternalStorageDirectory(), main.getPackageName() + "_ringtones");
        // createNewFile returns false if the path already exists, so this also checks that the
        // test starts from an empty spot.
        assertTrue(folder.createNewFile());
        openOptions(main, 0).findViewById(R.id.ibRingtone).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ibYes).performClick();
        idle();
        // Checks only that the success toast is absent, not which error text is shown instead.
        assertFalse(main.getString(R.string.default_ringtone_set_successfully).equals(ShadowToast.getTextOfLatestToast()));
        // No media row and no ringtone setting means the failed copy stopped before either write.
        assertTrue(media.rows.isEmpty());
        assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void noLeavesDefaultsAsTheyWere() {
        grantStorage();
        setWriteSettings(AppOpsManager.MODE_ALLOWED);
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        MainActivity main = openMainScreen();
        openOptions(main, 0).findViewById(R.id.ibRingtone).performClick();
        idle();
        Dialog question = ShadowDialog.getLatestDialog();
        // No closes the question with nothing inserted and no setting written.
        question.findViewById(R.id.ibNo).performClick();
        assertFalse(question.isShowing());
        assertTrue(media.rows.isEmpty());
        assertNull(Settings.System.getString(main.getContentResolver(), Settings.System.RINGTONE));
    }

    @Test
    public void firstStartExplainsThenRequestsStorage() {
        MainActivity main = openMainScreen();
        // With no storage permission, the screen opens an explanation on start. Its message begins
        // with the access prefix followed by the permission's readable name.
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) explanation.findViewById(android.R.id.message)).getText().toString()
                .startsWith(main.getString(R.string.you_need_to_grant_access_to) + "Write Storage"));
        // Confirming the explanation leads to the runtime request for external storage.
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void refusedStorageShowsSnackbar() {
        MainActivity main = openMainScreen();
        // The denial is fed straight into the callback, so the system permission dialog is never
        // involved.
        main.onRequestPermissionsResult(124, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // The snackbar is found by its text anywhere in the window, and isShown confirms it is
        // actually visible.
        assertTrue(viewWithText(main.getWindow().getDecorView(), main.getString(R.string.some_permission_is_denied)).isShown());
    }

    @Test
    public void grantedStorageWithoutSettingsAccessOpensWriteSettings() {
        // Settings access is refused before the screen opens, and storage is granted only
        // afterwards, so the callback sees a grant while settings stay blocked.
        setWriteSettings(AppOpsManager.MODE_ERRORED);
        MainActivity main = openMainScreen();
        grantStorage();
        main.onRequestPermissionsResult(124, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        View snackbar = viewWithText(main.getWindow().getDecorView(), main.getString(R.string.last_permission));
        // The OK action is searched among the siblings of the snackbar's text, through its parent.
        viewWithText((View) snackbar.getParent(), "OK").performClick();
        List<Uri> opened = new ArrayList<>();
        // Drains each started intent: every one must open the write-settings screen, and at least
        // one must target this package.
        for (Intent started; (started = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, started.getAction());
            opened.add(started.getData());
        }
        assertTrue(opened.contains(Uri.fromParts("package", main.getPackageName(), null)));
    }
}
