/*
 * Shows a grid of bundled audio clips, plays the chosen clip with a seek bar and a countdown in
 * the toolbar title, and lets the user share it or set it as the device ringtone, notification or
 * alarm sound. The clip list comes from parallel string-array resources read in onCreate. Each
 * play goes through stopPlayback and then startPlayback, which builds a new MediaPlayer only when
 * the field is null. The static currentRingtone and playlistMode values are shared by the click
 * handler, the completion listener, the menu and the back key; in playlist mode the completion
 * listener moves to the next index kept in RingtonePreferences. Storage and write-settings
 * permissions decide, through settingsWritable, whether the set-as-default buttons are shown.
 */
package com.galralor.rana_bismak;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.galralor.rana_bismak.model.MessageData;
import com.galralor.rana_bismak.model.Ringtone;
import com.galralor.rana_bismak.adapter.RingtoneGridLayoutManager;
import com.galralor.rana_bismak.adapter.RingtoneAdapter;
import com.galralor.rana_bismak.util.AdManager;
import com.galralor.rana_bismak.util.RingtonePreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends AppCompatActivity implements RingtoneAdapter.OnItemClickListener {

    /**
     * Clip selected by the last grid click or by playlist advance. It is static, so it is shared
     * by every instance of this activity and survives the activity being recreated. The completion
     * listener sets it to null when a clip ends, so handlers that read it must run only while a
     * clip is active.
     */
    private static Ringtone currentRingtone;

    /**
     * Assigned only in onPause, so the cancel calls elsewhere do nothing until a notification has
     * been posted at least once.
     */
    private NotificationManager notificationManager;

    /**
     * Replaced with a fresh empty Bundle before each logEvent call, so no event carries
     * parameters.
     */
    private Bundle analyticsBundle;

    /**
     * Set to true by checkWriteSettings once the app may change system settings, or always on
     * versions below M. Nothing in this class sets it back to false. The option dialog shows its
     * set-as-default row only when it is true.
     */
    public static boolean settingsWritable = false;

    /**
     * True while the list is shown as a single column and finished clips chain into the next one.
     * It is static, so onCreate reads it to pick one or three columns when the activity is
     * rebuilt.
     */
    public static boolean playlistMode = false;

    /**
     * Counts item clicks across instances. showInterstitialAd reads it before the increment, so
     * ads are attempted on clicks 1, 4, 7 and so on.
     */
    private static int clickCount = 0;

    /**
     * Alternates between the two interstitial loaders. It starts false, so the first attempt uses
     * loadInterstitialAd.
     */
    private static boolean adToggle = false;
    /**
     * Request code passed to requestPermissions and matched again in onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 124;
    /**
     * Starts as an unprepared player so the null checks in the seek bar and repeat handlers do not
     * fail before the first play. stopPlayback releases it and sets it to null, and startPlayback
     * then builds a prepared one.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    private ArrayList<Ringtone> ringtones = new ArrayList<>();
    private SeekBar seekBar;
    private Handler handler = new Handler();
    private Toolbar toolbar;
    private ImageButton repeatButton;
    private RingtoneAdapter ringtoneAdapter;
    private Snackbar snackbar;
    private RecyclerView recyclerView;
    private RingtoneGridLayoutManager layoutManager;
    private RelativeLayout seekBarContainer;
    private MenuItem playlistMenuItem;
    private AdManager adsManager;
    private RingtonePreferences playlistCursor;
    /**
     * Holds only the most recently posted progress tick, which is the one stopPlayback removes
     * from the handler.
     */
    private Runnable progressUpdater;

    private FirebaseAnalytics analytics;

    static {
        // Lets vector drawables be loaded from resources on older platform versions through the
        // support library. It runs once when the class loads, before any view is inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Looks up a drawable by its resource name, for example "drawable/icon_a" inside this package.
     * getIdentifier returns 0 when no such drawable exists.
     */
    public static int getDrawableResId(Context context, String name) {
        return context.getResources().getIdentifier("drawable/" + name, null, context.getPackageName());
    }

    // Opens the given app's page in the Google Play Store
    private View.OnClickListener createOpenAppListener(final String urlTarget) {
        // Each button gets its own listener that captures the target package id, so one factory
        // serves every entry from loadOtherApps.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Analytics
                analyticsBundle = new Bundle();
                // The event name carries the package id, for example "apps_btn_com.example.app",
                // so clicks can be counted per listed app.
                analytics.logEvent("apps_btn_" + urlTarget, analyticsBundle);
                // Open app
                String url = "https://play.google.com/store/apps/details?id=" + urlTarget;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                // Starts the viewer only if at least one installed activity can handle the Play
                // Store link; otherwise a generic error toast is shown instead of throwing
                // ActivityNotFoundException.
                if (getPackageManager().queryIntentActivities(i, 0).size() > 0) {
                    startActivity(i);
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
                }
            }
        };
    }

    /**
     * Builds one Ringtone per entry of the ringtones_pistes array. That entry is stored as the
     * artist value and is later used both as the raw resource name and as the file name. The
     * titles and images arrays are read at the same index, so they must be at least as long as the
     * pistes array.
     */
    private ArrayList<Ringtone> loadRingtones(Context context) {

        ArrayList<Ringtone> tRingtones = new ArrayList<>();

        String[] ringtonesPistes = getResources().getStringArray(R.array.ringtones_pistes);
        String[] ringtonesTitles = getResources().getStringArray(R.array.ringtones_titles);
        String[] ringtonesImages = getResources().getStringArray(R.array.ringtones_images);
        Ringtone iRingtone;

        for (int i = 0; i < ringtonesPistes.length; ++i) {
            iRingtone = new Ringtone();
            iRingtone.setArtist(ringtonesPistes[i]);

            // An empty image entry leaves the Ringtone's image unset and does not store an empty
            // name.
            if (ringtonesImages[i] != null && !ringtonesImages[i].equals("")) {
                iRingtone.setImage(ringtonesImages[i]);
            }

            // A blank title is replaced with a numbered fallback: index 2 becomes the
            // name_song_if_null string followed by " 3".
            if (ringtonesTitles[i] != null && !ringtonesTitles[i].equals("")) {
                iRingtone.setTitle(ringtonesTitles[i]);
            } else {
                iRingtone.setTitle(context.getString(R.string.name_song_if_null) + " " + (i + 1));
            }

            tRingtones.add(iRingtone);
        }

        return tRingtones;
    }

    /**
     * Shared confirm dialog: OK runs the given listener, and Cancel only closes the dialog.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener positiveButtonListener) {
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message).setPositiveButton("OK", positiveButtonListener)
                .setNegativeButton("Cancel", null)
                .create();
        alertDialog.show();
    }

    /**
     * Only one flag is expected to be true. The three checks below use different priorities: the
     * directory prefers ringtone, then alarm, then notification. The MediaStore column prefers
     * ringtone, then notification, then alarm. The default type prefers notification, then alarm,
     * then ringtone, falling back to TYPE_ALL when no flag is set. Returns false when the copy
     * fails.
     */
    private boolean setAsDefaultRingtone(boolean ringtone, boolean alarm, boolean notification) {

        // The package name is the base of the folder name; the suffix below picks the folder for
        // the requested use.
        final String actualDir = getPackageName();
        String subDir = actualDir;

        if (ringtone) {
            subDir += "_ringtones";
        } else if (alarm) {
            subDir += "_alarms";
        } else if (notification) {
            subDir += "_notifications";
        }

        File newdir;

        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The directory is the package name plus a suffix at the storage root, for example
            // "com.galralor.rana_bismak_ringtones". It falls back to the app cache when external
            // storage is not mounted.
            newdir = new File(Environment.getExternalStorageDirectory(), subDir);
        } else {
            newdir = getCacheDir();
        }

        // mkdirs result is not checked; if the folder cannot be made, the copy below fails and the
        // method returns false.
        if (!newdir.exists()) {
            newdir.mkdirs();
        }

        // The file is named after the raw resource name with no extension, so each clip maps to
        // one fixed file per folder.
        File output = new File(newdir, currentRingtone.getArtist());

        // An existing file is reused without copying again, which is why a failed copy must delete
        // its partial output.
        if (!output.exists()) {
            try {
                // A failure here is only logged; opening the FileOutputStream below still tries to
                // create the file.
                output.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try (InputStream in = getResources().openRawResource(getResources().getIdentifier("raw/" + currentRingtone.getArtist(),
                        null, getPackageName()));
                 OutputStream out = new FileOutputStream(output)) {
                // Copies the raw resource to the file in 1024-byte chunks. Try-with-resources
                // closes both streams whether the copy finishes or throws.
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.flush();
            } catch (Exception e) {
                // A partial file would be reused as is next time, so it goes.
                output.delete();
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
                return false;
            }
        }

        // Scan the file

        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(output)));

        ContentValues values = new ContentValues();

        // Picks the audio content URI (internal or external) that matches where the file path
        // lives.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(output.getAbsolutePath());

        values.put(MediaStore.MediaColumns.DATA, output.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, currentRingtone.getArtist());
        values.put(MediaStore.MediaColumns.SIZE, output.length());
        // The exact flag stored follows the ringtone, then notification, then alarm order, so the
        // row is marked for just one use.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        if (ringtone) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, ringtone);
        } else if (notification) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, notification);
        } else if (alarm) {
            values.put(MediaStore.Audio.Media.IS_ALARM, alarm);
        }

        // Removes any earlier row for the same path first, so repeated calls do not leave
        // duplicate MediaStore entries. Insert then returns a fresh URI for the new row.
        getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + " = ?", new String[]{output.getAbsolutePath()});

        Uri newUri = getContentResolver().insert(uri, values);

        int type = notification ? RingtoneManager.TYPE_NOTIFICATION : alarm ? RingtoneManager.TYPE_ALARM : ringtone ? RingtoneManager.TYPE_RINGTONE : RingtoneManager.TYPE_ALL;

        // Makes the newly inserted row the system default for the chosen type. This write needs
        // the permission that checkWriteSettings checks.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
        return true;
    }

    /**
     * Returns false only when the permission is missing and no rationale should be shown; in every
     * other case it returns true. A missing permission is added to the list in both cases.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private boolean collectMissingPermission(List<String> permissions, String permission) {
        // checkSelfPermission and shouldShowRequestPermissionRationale exist from API 23, hence
        // the TargetApi marker; callers run this only on M and above.
        final boolean granted = checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
        if (!granted) {
            permissions.add(permission);
            if (!shouldShowRequestPermissionRationale(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs a 100 ms progress loop while the player is playing. Each tick calls updateProgress
     * again, which posts a new Runnable into progressUpdater, so the loop ends on its own as soon
     * as isPlaying returns false.
     */
    private void updateProgress() {

        if (mediaPlayer.isPlaying()) {

            progressUpdater = new Runnable() {
                @Override
                public void run() {
                    updateProgress();

                    // Shows the whole seconds left only while more than 999 ms remain. For
                    // example, a duration of 30000 and a position of 12500 give 17500 ms, so the
                    // title reads "(17s) " plus the clip title. In the last second the title is
                    // not updated.
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration() && (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) > 999) {
                        toolbar.setTitle("(" + (mediaPlayer.getDuration() - mediaPlayer.getCurrentPosition()) / 1000 + "s) " + currentRingtone.getTitle());
                    }
                }
            };

            // The seek bar max is the duration in milliseconds, so the position can be set as the
            // progress directly.
            seekBar.setProgress(mediaPlayer.getCurrentPosition());

            handler.postDelayed(progressUpdater, 100);
        }
    }

    /**
     * Does nothing unless mediaPlayer is null. Callers therefore call stopPlayback first, which
     * releases the player and sets it to null whenever currentRingtone is set.
     */
    private void startPlayback() {

        if (mediaPlayer == null) {

            mediaPlayer = new MediaPlayer();

            try {
                // Plays the raw resource named by the artist value through a file descriptor.
                // prepare() is synchronous, so the duration is known before the seek bar max is
                // set and start is called.
                AssetFileDescriptor afd = getResources().openRawResourceFd(getResources().getIdentifier("raw/" + currentRingtone.getArtist(),
                        null, getPackageName()));
                mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                mediaPlayer.prepare();
                // The descriptor is closed once the player is prepared; the steps that follow read
                // only the player.
                afd.close();
                currentRingtone.setDuration(mediaPlayer.getDuration());
                seekBarContainer.setVisibility(View.VISIBLE);
                seekBar.setMax(mediaPlayer.getDuration());
                mediaPlayer.start();
            } catch (IllegalStateException ise) {
                ise.printStackTrace();
            } catch (Exception e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            // The player reports percent values 0 to 100 here, which become the seek bar's
            // secondary progress.
            mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    seekBar.setSecondaryProgress(percent);
                }
            });

            mediaPlayer.setOnCompletionListener(
                    new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {

                            // When a clip ends, the seek bar, title and repeat button go back to
                            // the idle state and currentRingtone is cleared. This happens before
                            // the playlist decides whether another clip follows.
                            seekBar.setProgress(0);
                            seekBarContainer.setVisibility(View.GONE);
                            currentRingtone.setDuration(0);
                            currentRingtone.setPlaying(false);
                            ringtoneAdapter.notifyDataSetChanged();
                            toolbar.setTitle(getString(R.string.app_name));

                            // Outside playlist mode the notification from onPause is removed as
                            // soon as the clip ends.
                            if (notificationManager != null && !playlistMode) {
                                notificationManager.cancel(1224423974);
                            }

                            repeatButton.setVisibility(View.GONE);

                            currentRingtone = null;

                            // Playlist advance reads the last played index from
                            // RingtonePreferences. For example, with 10 clips and last index 8,
                            // index 9 plays next; at index 9 the check fails and the else branch
                            // cancels the notification.
                            if (playlistMode && (playlistCursor.getLastRingtone() + 1) < ringtones.size()) {

                                currentRingtone = ringtones.get(playlistCursor.getLastRingtone() + 1);

                                if (currentRingtone != null) {

                                    // The new index is saved before playback starts, so the cursor
                                    // and the scroll position below refer to the clip now playing.
                                    playlistCursor.setLastRingtone(playlistCursor.getLastRingtone() + 1);

                                    // currentRingtone is already the next clip, so stopPlayback
                                    // releases the finished player and sets mediaPlayer to null,
                                    // which lets startPlayback build a new one.
                                    stopPlayback();

                                    repeatButton.setVisibility(View.VISIBLE);

                                    currentRingtone.setPlaying(true);
                                    toolbar.setTitle(currentRingtone.getTitle());
                                    startPlayback();

                                    if (currentRingtone.isFavorite()) {
                                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                                    } else {
                                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                                    }

                                    // In playlist mode the repeat button stays hidden, because
                                    // looping one clip would stop the chain.
                                    if (playlistMode) {
                                        repeatButton.setVisibility(View.GONE);
                                        playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_72dp);
                                    } else {
                                        playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_72dp);
                                    }

                                    // Clears the playing flag and duration on every other item, so
                                    // only the new clip shows as active in the grid.
                                    for (int i = 0; i < ringtones.size(); ++i) {
                                        if (i != playlistCursor.getLastRingtone()) {
                                            ringtones.get(i).setPlaying(false);
                                            ringtones.get(i).setDuration(0);
                                        }
                                    }

                                    ringtoneAdapter.notifyDataSetChanged();
                                    // Scrolls the list so the clip now playing is on screen.
                                    layoutManager.scrollToPosition(playlistCursor.getLastRingtone());
                                }
                            } else {
                                if (notificationManager != null) {
                                    notificationManager.cancel(1224423974);
                                }
                            }
                        }
                    });

            updateProgress();

        }
    }

    /**
     * Stops and releases the player only when a clip is selected; otherwise mediaPlayer stays as
     * it is. The repeat flag of the current clip is cleared, so a later play starts without
     * looping.
     */
    private void stopPlayback() {

        if (currentRingtone != null) {
            currentRingtone.setFavorite(false);
            if (notificationManager != null && !playlistMode) {
                notificationManager.cancel(1224423974);
            }
            if (mediaPlayer != null) {
                seekBar.setProgress(0);
                seekBarContainer.setVisibility(View.GONE);
                currentRingtone.setDuration(0);
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Removes the pending progress tick so it does not touch a released player.
            handler.removeCallbacks(progressUpdater);
        }
    }

    /**
     * Collects the missing storage permission. If collectMissingPermission returned false for it,
     * a confirm dialog naming it is shown first and the system request is made from its OK button;
     * otherwise the request is made at once.
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void requestStoragePermissions() {

        final List<String> permissions = new ArrayList<>();
        List<String> permissionsName = new ArrayList<>();

        if (!collectMissingPermission(permissions, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissionsName.add("Write Storage");

        // When the permission is already granted the list is empty and nothing is requested.
        if (permissions.size() > 0) {
            if (permissionsName.size() > 0) {
                // Joins the readable permission names with commas; with only "Write Storage" the
                // text is the prefix string followed by that name.
                String text = getString(R.string.you_need_to_grant_access_to) + permissionsName.get(0);
                for (int i = 1; i < permissionsName.size(); i++)
                    text += ", " + permissionsName.get(i);

                showConfirmDialog(text + "\n" + getString(R.string.message_you_need_to_grant_access_to), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissions.toArray(new String[permissions.size()]),
                                permissionRequestCode);
                    }
                });

            } else {
                requestPermissions(permissions.toArray(new String[permissions.size()]),
                        permissionRequestCode);
            }
        }
    }

    /**
     * On M and above, settingsWritable becomes true only after storage is granted and
     * Settings.System.canWrite is true. Below M it is set at once. If storage is not granted yet,
     * it is left alone until the permission result calls this again.
     */
    private void checkWriteSettings() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                if (!Settings.System.canWrite(getApplicationContext())) {
                    // An indefinite snackbar stays on screen until OK is tapped. OK opens the
                    // system write-settings screen, first the general one and then the one for
                    // this package, so the user can grant the right. onResume runs this check
                    // again on return.
                    Snackbar.make(recyclerView, getString(R.string.last_permission), Snackbar.LENGTH_INDEFINITE)
                            .setAction("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    startActivity(intent);
                                    intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                }
                            }).show();
                } else {
                    settingsWritable = true;
                }
            }
        } else {
            settingsWritable = true;
        }
    }

    /**
     * Tries an interstitial when the click count before this click is a multiple of 3. It
     * alternates between the two loaders on each attempt.
     */
    private void showInterstitialAd() {

        if (clickCount % 3 == 0) {

            if (adToggle) {
                adsManager.loadFacebookInterstitial("YOUR_FACEBOOK_PLACEMENT_ID");
                adToggle = false;
            } else {
                adsManager.loadInterstitialAd("ca-app-pub-0000000000000000/0000000000");
                adToggle = true;
            }

        }
    }

    @Override
    public void onItemClick(int position, View view) {

        // The ad check runs before the increment, so the very first click, with count 0, already
        // attempts an ad.
        showInterstitialAd();

        clickCount++;

        currentRingtone = ringtones.get(position);

        if (currentRingtone != null) {

            // The play button toggles the clicked item: the saved cursor moves to this position
            // and any playing clip is stopped before the item's own playing flag decides between
            // stop and play.
            if (view.getId() == R.id.ibPlayer) {
                playlistCursor.setLastRingtone(position);
                stopPlayback();
                // isPlaying here is the item's own flag, not the player's state, so tapping a
                // playing item stops it, and tapping any other item starts that one.
                if (currentRingtone.isPlaying()) {
                    analyticsBundle = new Bundle();
                    analytics.logEvent("stop_button", analyticsBundle);
                    currentRingtone.setPlaying(false);
                    toolbar.setTitle(getString(R.string.app_name));
                    repeatButton.setVisibility(View.GONE);
                } else {
                    analyticsBundle = new Bundle();
                    analytics.logEvent("play_button", analyticsBundle);
                    repeatButton.setVisibility(View.VISIBLE);
                    currentRingtone.setPlaying(true);
                    toolbar.setTitle(currentRingtone.getTitle());
                    startPlayback();
                    // stopPlayback just cleared the favorite flag, so this normally shows the
                    // repeat-one icon.
                    if (currentRingtone.isFavorite()) {
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                    } else {
                        repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    }

                    if (playlistMode) {
                        repeatButton.setVisibility(View.GONE);
                        playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_72dp);
                    } else {
                        playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_72dp);
                    }

                }

                // After the toggle every repeat flag is cleared, and the playing flag and duration
                // are reset on all items except the clicked one.
                for (int i = 0; i < ringtones.size(); ++i) {
                    ringtones.get(i).setFavorite(false);
                    if (i != position) {
                        ringtones.get(i).setPlaying(false);
                        ringtones.get(i).setDuration(0);
                    }
                }

                ringtoneAdapter.notifyDataSetChanged();

            } else if (view.getId() == R.id.ibOption) {

                analyticsBundle = new Bundle();
                analytics.logEvent("option_button", analyticsBundle);

                // Option dialog for the clicked clip with exit, share and the three set-as-default
                // buttons. The set-as-default row is shown only when settingsWritable is true.
                final Dialog optionDialog = new Dialog(this);
                optionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                optionDialog.setContentView(R.layout.dialog_ringtone);
                Button bExit = optionDialog.findViewById(R.id.bExit);

                LinearLayout llContainer = optionDialog.findViewById(R.id.llControl);
                TextView tvTitle = optionDialog.findViewById(R.id.tvDialogTitle);
                ImageButton ibShare = optionDialog.findViewById(R.id.ibShare);
                ImageButton ibRingtone = optionDialog.findViewById(R.id.ibRingtone);
                ImageButton ibNotification = optionDialog.findViewById(R.id.ibNotification);
                ImageButton ibAlarm = optionDialog.findViewById(R.id.ibAlarm);

                if (settingsWritable) {
                    llContainer.setVisibility(View.VISIBLE);
                }

                tvTitle.setText(currentRingtone.getTitle());

                bExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        analyticsBundle = new Bundle();
                        analytics.logEvent("exit_dialog_button", analyticsBundle);
                        optionDialog.dismiss();
                    }
                });

                // Sharing copies the raw resource to a folder on external storage as the artist
                // value plus ".mp3", then offers it to other apps through a chooser with a file
                // URI.
                ibShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        InputStream in = null;
                        OutputStream out = null;
                        try {

                            analyticsBundle = new Bundle();
                            analytics.logEvent("option_share_button", analyticsBundle);

                            in = getResources().openRawResource(getResources().getIdentifier("raw/" + currentRingtone.getArtist(),
                                    null, getPackageName()));
                            // The target folder is fixed and does not depend on the package name;
                            // mkdirs result is not checked and an existing file is overwritten.
                            File filePath = Environment.getExternalStorageDirectory();
                            File dir = new File(filePath.getAbsolutePath()
                                    + "/com.example.ringtones/audio/");
                            dir.mkdirs();
                            File file = new File(dir, currentRingtone.getArtist() + ".mp3");
                            out = new FileOutputStream(file);

                            // Transfer bytes from in to out
                            byte[] buf = new byte[1024];
                            int len;
                            // Loops until read returns -1, so a zero-length read does not end the
                            // copy early.
                            while ((len = in.read(buf)) != -1) {
                                out.write(buf, 0, len);
                            }

                            // Send intent
                            Uri uri = Uri.fromFile(file);

                            Intent intent = new Intent(Intent.ACTION_SEND);

                            intent.setType("audio/*");
                            intent.putExtra(Intent.EXTRA_STREAM, uri);

                            startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_title)));

                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Both streams are closed in finally, one at a time, so a failure to
                            // close one still lets the other be closed.
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    // Do nothing
                                }
                            }
                            if (out != null) {
                                try {
                                    out.close();
                                } catch (IOException e) {
                                    // Do nothing
                                }
                            }
                        }
                    }
                });

                // Asks for confirmation in a custom yes/no layout, then copies and registers the
                // clip as the default phone ringtone.
                ibRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        analyticsBundle = new Bundle();
                        analytics.logEvent("option_ringtone_button", analyticsBundle);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(optionDialog.getContext());
                        View layout = getLayoutInflater().inflate(R.layout.dialog_yesno, null);
                        dialogBuilder.setView(layout);

                        ImageButton ibYes = layout.findViewById(R.id.ibYes);
                        ImageButton ibNo = layout.findViewById(R.id.ibNo);
                        TextView tvTitle = layout.findViewById(R.id.tvDialogYesNoTitle);
                        tvTitle.setText(R.string.messageDefaultRingtone);
                        // The dialog is created before the button listeners so they can dismiss
                        // it. It is shown only after its window is set to have no title and a
                        // transparent background.
                        AlertDialog dialog = dialogBuilder.create();

                        ibYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                // The success toast appears only when setAsDefaultRingtone returns
                                // true; a failed copy has already shown its own error toast.
                                if (setAsDefaultRingtone(true, false, false)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.default_ringtone_set_successfully), Toast.LENGTH_LONG).show();
                                }
                                dialog.dismiss();
                            }
                        });

                        ibNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();

                    }
                });


                // Same yes/no flow as the ringtone button, but it calls setAsDefaultRingtone with
                // only the notification flag set.
                ibNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        analyticsBundle = new Bundle();
                        analytics.logEvent("option_notification_button", analyticsBundle);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(optionDialog.getContext());
                        View layout = getLayoutInflater().inflate(R.layout.dialog_yesno, null);
                        dialogBuilder.setView(layout);
                        ImageButton ibYes = layout.findViewById(R.id.ibYes);
                        ImageButton ibNo = layout.findViewById(R.id.ibNo);
                        TextView tvTitle = layout.findViewById(R.id.tvDialogYesNoTitle);
                        tvTitle.setText(R.string.messageDefaultNotification);
                        AlertDialog dialog = dialogBuilder.create();

                        ibYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (setAsDefaultRingtone(false, false, true)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.default_notification_set_successfully), Toast.LENGTH_LONG).show();
                                }
                                dialog.dismiss();
                            }
                        });

                        ibNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                });

                // Same yes/no flow again, with only the alarm flag set.
                ibAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        analyticsBundle = new Bundle();
                        analytics.logEvent("option_alarm_button", analyticsBundle);

                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(optionDialog.getContext());
                        View layout = getLayoutInflater().inflate(R.layout.dialog_yesno, null);
                        dialogBuilder.setView(layout);
                        ImageButton ibYes = layout.findViewById(R.id.ibYes);
                        ImageButton ibNo = layout.findViewById(R.id.ibNo);
                        TextView tvTitle = layout.findViewById(R.id.tvDialogYesNoTitle);
                        tvTitle.setText(R.string.messageDefaultAlarm);
                        AlertDialog dialog = dialogBuilder.create();

                        ibYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (setAsDefaultRingtone(false, true, false)) {
                                    Toast.makeText(MainActivity.this, getString(R.string.default_alarm_set_successfully), Toast.LENGTH_LONG).show();
                                }
                                dialog.dismiss();
                            }
                        });

                        ibNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.show();
                    }
                });

                // Back or a tap outside also closes the option dialog; the transparent window lets
                // the layout's own background show.
                optionDialog.setCancelable(true);
                optionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                optionDialog.show();
            }
        }
    }

    /**
     * In playlist mode, back only leaves playlist mode the same way as the menu item. Otherwise it
     * stops playback and replaces this activity with SplashActivity.
     */
    @Override
    public void onBackPressed() {

        analyticsBundle = new Bundle();
        analytics.logEvent("back_button", analyticsBundle);

        if (playlistMode) {
            layoutManager = new RingtoneGridLayoutManager(this, 3, ringtones);
            recyclerView.setLayoutManager(layoutManager);
            playlistMode = false;
            // The repeat button comes back only if a clip is still playing.
            repeatButton.setVisibility(mediaPlayer != null && mediaPlayer.isPlaying() ? View.VISIBLE : View.GONE);
            playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_72dp);
            Toast.makeText(this, getString(R.string.not_playlist_ringtone), Toast.LENGTH_LONG).show();
        } else {

            stopPlayback();

            Intent i = new Intent(this, SplashActivity.class);

            startActivity(i);

            finish();
        }

    }

    /**
     * Sets up views, the repeat button, the clip list, the seek bar, permissions, the banner ad
     * and the row of other-app buttons. The views must be looked up before the listeners that use
     * them are attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        adsManager = new AdManager(this);

        analytics = FirebaseAnalytics.getInstance(this);
        analyticsBundle = new Bundle();
        analytics.logEvent("main_activity", analyticsBundle);

        // RingtonePreferences keeps the last played index, used here for the first scroll and
        // later for playlist advance.
        playlistCursor = new RingtonePreferences(this);

        repeatButton = findViewById(R.id.ibRepeat);

        seekBarContainer = findViewById(R.id.contenair_sb);

        seekBar = findViewById(R.id.sbTime);

        // Set action bar
        toolbar = findViewById(R.id.toolbar);

        recyclerView = findViewById(R.id.rvRingtones);

        // The repeat button toggles the current clip's favorite flag, which acts as its repeat
        // flag, and the player's looping together. It is shown only while a clip is playing, so
        // currentRingtone is set when it is tapped.
        repeatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentRingtone.isFavorite()) {

                    analyticsBundle = new Bundle();
                    analytics.logEvent("repeat_stop_button", analyticsBundle);

                    currentRingtone.setFavorite(false);
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    mediaPlayer.setLooping(false);
                    Toast.makeText(MainActivity.this, getString(R.string.not_repeat_ringtone), Toast.LENGTH_LONG).show();
                } else {
                    analyticsBundle = new Bundle();
                    analytics.logEvent("repeat_play_button", analyticsBundle);

                    currentRingtone.setFavorite(true);
                    Toast.makeText(MainActivity.this, getString(R.string.repeat_ringtone), Toast.LENGTH_LONG).show();
                    currentRingtone.setFavorite(true);
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_black_24dp);
                    mediaPlayer.setLooping(true);
                }
                ringtoneAdapter.notifyDataSetChanged();
            }
        });

        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);

        // The clip list must be loaded before the adapter and layout manager are built, since both
        // take the same list.
        ringtones = loadRingtones(this);

        recyclerView.setHasFixedSize(false);
        ringtoneAdapter = new RingtoneAdapter(ringtones, this);
        recyclerView.setAdapter(ringtoneAdapter);
        ringtoneAdapter.setOnItemClickListener(this);

        // playlistMode is static, so a recreated activity keeps one column in playlist mode and
        // three otherwise.
        if (playlistMode) {
            layoutManager = new RingtoneGridLayoutManager(this, 1, ringtones);
        } else {
            layoutManager = new RingtoneGridLayoutManager(this, 3, ringtones);
        }

        recyclerView.setLayoutManager(layoutManager);

        layoutManager.scrollToPosition(playlistCursor.getLastRingtone());

        // Touching the bar seeks the player to the bar's progress while playing. Returning false
        // lets the SeekBar handle the touch itself.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaPlayer.isPlaying()) {
                    SeekBar sb = (SeekBar) v;
                    int playPositionInMillisecconds = sb.getProgress();
                    mediaPlayer.seekTo(playPositionInMillisecconds);
                }
                return false;
            }
        });

        // Runtime permission requests exist only from M on; older versions get storage access at
        // install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermissions();
        }

        // Runs after the request above has started, so on a first launch storage is usually not
        // granted yet and this check waits for the permission result.
        checkWriteSettings();

        RelativeLayout adsBannerLayout = findViewById(R.id.adsBanner);
        adsManager.loadBannerAd(adsBannerLayout, "ca-app-pub-0000000000000000/0000000000", "smart");

        LinearLayout llApps = findViewById(R.id.contenair_otherapps);

        // Setup the layout for the icon buttons
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 38, getResources().getDisplayMetrics()));
        buttonParams.gravity = Gravity.CENTER;
        buttonParams.bottomMargin = (int) getResources().getDimension(R.dimen.doubl_half_dimen);

        // Our Apps data

        ArrayList<MessageData> otherAppsData = loadOtherApps();


        // Setup one button per listed app

        ImageButton[] ibApps = new ImageButton[otherAppsData.size()];

        // One button per parsed entry: the title names the drawable and the body is the package id
        // opened in the Play Store.
        for (int i = 0; i < otherAppsData.size(); ++i) {
            ibApps[i] = new ImageButton(this);
            ibApps[i].setImageResource(getDrawableResId(this, otherAppsData.get(i).getTitle()));
            ibApps[i].setAdjustViewBounds(true);
            ibApps[i].setScaleType(ImageView.ScaleType.FIT_XY);
            ibApps[i].setBackgroundColor(Color.TRANSPARENT);
            ibApps[i].setPadding(0, 0, 0, 0);
            ibApps[i].setOnClickListener(createOpenAppListener(otherAppsData.get(i).getBody()));
            llApps.addView(ibApps[i], buttonParams);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The playlist item is kept so that other code can swap its icon. It is set only after the
        // menu is inflated, so code that uses it relies on the menu having been created.
        playlistMenuItem = menu.findItem(R.id.action_playlist);
        return true;
    }

    @Override
    public void onDestroy() {
        // Releases the player before the activity goes away, also one that finished or never played.
        stopPlayback();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Only the playlist item is handled here; every item, including that one, is also passed
        // to the superclass.
        switch (id) {

            case R.id.action_playlist:
                if (playlistMode) {
                    // We will desactivate the playlist
                    analyticsBundle = new Bundle();
                    analytics.logEvent("playlist_stop_button", analyticsBundle);

                    // Leaving playlist mode restores the three-column grid and shows the repeat
                    // button again while a ringtone plays.
                    layoutManager = new RingtoneGridLayoutManager(this, 3, ringtones);
                    recyclerView.setLayoutManager(layoutManager);
                    playlistMode = false;
                    repeatButton.setVisibility(mediaPlayer != null && mediaPlayer.isPlaying() ? View.VISIBLE : View.GONE);
                    playlistMenuItem.setIcon(R.drawable.ic_playlist_play_black_72dp);
                    Toast.makeText(this, getString(R.string.not_playlist_ringtone), Toast.LENGTH_LONG).show();

                } else {
                    // We will activate the playlist
                    analyticsBundle = new Bundle();
                    analytics.logEvent("playlist_play_button", analyticsBundle);

                    // Entering playlist mode switches to one column, hides the repeat button and
                    // resets looping, so a playing clip ends and the chain can continue.
                    layoutManager = new RingtoneGridLayoutManager(this, 1, ringtones);
                    recyclerView.setLayoutManager(layoutManager);
                    playlistMode = true;
                    repeatButton.setBackgroundResource(R.drawable.ic_repeat_one_black_24dp);
                    repeatButton.setVisibility(View.GONE);

                    // Reset the Repeat option if the ringtone is playing.
                    if (mediaPlayer != null && currentRingtone != null) {
                        currentRingtone.setFavorite(false);
                        mediaPlayer.setLooping(false);
                    }

                    playlistMenuItem.setIcon(R.drawable.ic_playlist_stop_black_72dp);
                    Toast.makeText(this, getString(R.string.playlist_ringtone), Toast.LENGTH_LONG).show();
                }
                // Refreshes the grid after either switch so items redraw for the new layout and
                // flags.
                ringtoneAdapter.notifyDataSetChanged();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * While a clip is playing, the activity posts a notification as it leaves the foreground. The
     * notification uses the same id that the stop and completion code cancel.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (currentRingtone != null && mediaPlayer != null && mediaPlayer.isPlaying()) {
            // The content intent reopens this activity with CLEAR_TOP and SINGLE_TOP, bringing the
            // running instance back instead of stacking a new one; FLAG_CANCEL_CURRENT replaces
            // any earlier pending intent.
            PendingIntent pIntent = PendingIntent.getActivity(this, 0, getIntent()
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_CANCEL_CURRENT);

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            // The text is a generic playlist message in playlist mode; otherwise it is a format
            // string filled with the clip title.
            Notification notification = new android.support.v7.app.NotificationCompat.Builder(this).setSmallIcon
                    (R.mipmap.ic_launcher).setTicker(getString(R.string.app_name)).
                    setWhen(0L).setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setStyle(inboxStyle)
                    .setContentIntent(pIntent)
                    .setContentText(playlistMode ? getString(R.string.notification_back_to_playlist) : String.format(getString(R.string.notification_back_to_piste), currentRingtone.getTitle()))
                    .build();

            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            notificationManager.notify(1224423974, notification);

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        switch (requestCode) {
            case permissionRequestCode: {
                // Storage starts as granted and is then overwritten by the actual results. If the
                // request returns no results, write access counts as granted.
                Map<String, Integer> permissionsMap = new HashMap<>();
                // Initial permissions for pass all
                permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // fill with results
                for (int i = 0; i < permissions.length; i++)
                    permissionsMap.put(permissions[i], grantResults[i]);
                // Can we gain write permission ?
                boolean grantWritePermissionResult = permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

                // When granted, it moves on to the write-settings check; when denied, it shows a
                // single reused indefinite snackbar.
                if (grantWritePermissionResult) {
                    checkWriteSettings();
                } else {
                    if (snackbar == null) {
                        snackbar = Snackbar.make(recyclerView, getString(R.string.some_permission_is_denied), Snackbar.LENGTH_INDEFINITE);
                    }
                    snackbar.setText(getString(R.string.some_permission_is_denied)).show();
                    snackbar.setDuration(Snackbar.LENGTH_INDEFINITE);
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks on each return to the activity, so coming back from the system settings screen
        // can turn settingsWritable on.
        checkWriteSettings();
    }

    /**
     * Parses the apps_list entries written as "title|body". For example "icon_a | com.example.a"
     * gives the title "icon_a" and the body "com.example.a". Parts are trimmed, and a part equal
     * to "null" in any case leaves that field unset.
     */
    private ArrayList<MessageData> loadOtherApps() {

        ArrayList<MessageData> apps = new ArrayList<>();

        String[] data = getResources().getStringArray(R.array.apps_list);

        for (int i = 0; i < data.length; ++i) {

            MessageData appData = null;

            String[] splitData = data[i].split("\\|");

            // Entries without exactly one pipe, such as "a|b|c" or "a", are skipped and get no
            // button.
            if (splitData.length == 2) {

                appData = new MessageData();

                if (!splitData[0].trim().equalsIgnoreCase("null")) {
                    appData.setTitle(splitData[0].trim());
                }

                if (!splitData[1].trim().equalsIgnoreCase("null")) {
                    appData.setBody(splitData[1].trim());
                }
            }

            if (appData != null) {
                apps.add(appData);
            }

        }

        return apps;
    }

}
