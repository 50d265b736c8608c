/*
 * Drives the main screen through its widgets as a user would. Each test opens a fresh screen, taps
 * play, repeat or menu items, moves the main looper's clock forward, and checks icons, toolbar
 * title, seek bar, the saved last ringtone and the player's state. The media player shadow gives
 * every source a length of 3000 ms, so an advance of 3200 ms lands just past one ringtone's end.
 * The row helpers read views through the grid's view holders, which exist only for rows that are
 * bound.
 */
package com.galralor.rana_bismak;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galralor.rana_bismak.util.RingtonePreferences;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The ringtone grid, playback, repeat, seek, playlist mode, Back and the background notification.
 */
public class MainScreenTest extends AppTest {

    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void openMain() {
        // Every ringtone lasts three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The info provider is set before the screen opens, so every player created during the
        // test reports the three-second length.
        main = openMainScreen();
        grid = main.findViewById(R.id.rvRingtones);
    }

    private View row(int position) {
        // Throws a NullPointerException if the position has no bound view holder.
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    private void tapPlay(int position) {
        row(position).findViewById(R.id.ibPlayer).performClick();
        // Idling after the click lets whatever the click posted to the main thread run before the
        // caller asserts.
        idle();
    }

    private static void advance(long millis) {
        // Moves the paused looper's clock forward and runs each task that falls due on the way,
        // which is how progress updates and completion fire.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    private void togglePlaylist() {
        shadowOf(main).clickMenuItem(R.id.action_playlist);
        idle();
    }

    private int icon(View row) {
        // Compares drawables by resource id, because the shadow records the resource each drawable
        // was created from.
        return shadowOf(((ImageButton) row.findViewById(R.id.ibPlayer)).getDrawable()).getCreatedFromResId();
    }

    private String title() {
        // valueOf turns a null title into the text "null" instead of throwing.
        return String.valueOf(main.<Toolbar>findViewById(R.id.toolbar).getTitle());
    }

    @Test
    public void gridShowsFourRingtonesInThreeColumns() {
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals("Morning", ((TextView) row(0).findViewById(R.id.tvTitle)).getText().toString());
        // A ringtone without a name shows the fallback string followed by its position plus one,
        // so position 1 reads as fallback plus " 2".
        assertEquals(main.getString(R.string.name_song_if_null) + " 2",
                ((TextView) row(1).findViewById(R.id.tvTitle)).getText().toString());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.ivRingtone).getVisibility());
        // INVISIBLE rather than GONE, so the marker's space stays reserved on the last row.
        assertEquals(View.INVISIBLE, row(3).findViewById(R.id.ivRingtone).getVisibility());
    }

    @Test
    public void playButtonPlaysStopsAndSwitches() {
        tapPlay(0);
        assertTrue(main.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_stop_black_24dp, icon(row(0)));
        assertEquals(main.getResources().getColor(R.color.title_ringtone_actif_background),
                ((ColorDrawable) row(0).findViewById(R.id.tvTitle).getBackground()).getColor());
        // The three-second length from the provider, formatted as minutes:seconds.
        assertEquals("00:03", ((TextView) row(0).findViewById(R.id.tvDuration)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.contenair_sb).getVisibility());
        advance(1000);
        // After 1000 ms of a 3000 ms ringtone, the title prefix shows the remaining 2 s before the
        // name.
        assertEquals("(2s) Morning", title());
        // Checked as a lower bound because the bar is moved by periodic tasks, not at exact
        // instants.
        assertTrue(main.<SeekBar>findViewById(R.id.sbTime).getProgress() >= 1000);

        // Tapping another row switches playback: row 0 returns to the play icon, and position 2 is
        // saved as the last ringtone.
        tapPlay(2);
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(row(0)));
        assertEquals(R.drawable.ic_stop_black_24dp, icon(row(2)));
        assertEquals(2, new RingtonePreferences(main).getLastRingtone());

        // A second tap on the playing row stops it, sets the player to null and restores the app
        // name as the title.
        tapPlay(2);
        assertNull(main.mediaPlayer);
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(row(2)));
        assertEquals(main.getString(R.string.app_name), title());
    }

    @Test
    public void repeatButtonTogglesLooping() {
        tapPlay(0);
        View repeat = main.findViewById(R.id.ibRepeat);
        // Each tap flips looping and swaps both the button background and the toast, so two taps
        // bring it back.
        repeat.performClick();
        assertTrue(main.mediaPlayer.isLooping());
        assertEquals(R.drawable.ic_repeat_black_24dp, shadowOf(repeat.getBackground()).getCreatedFromResId());
        assertEquals(main.getString(R.string.repeat_ringtone), ShadowToast.getTextOfLatestToast());
        repeat.performClick();
        assertFalse(main.mediaPlayer.isLooping());
        assertEquals(R.drawable.ic_repeat_one_black_24dp, shadowOf(repeat.getBackground()).getCreatedFromResId());
        assertEquals(main.getString(R.string.not_repeat_ringtone), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void touchOnSeekBarMovesPlayback() {
        tapPlay(0);
        SeekBar seekBar = main.findViewById(R.id.sbTime);
        // Two thirds of the track width between the paddings, which on a 3000 ms ringtone maps to
        // about 2000 ms.
        float x = seekBar.getPaddingLeft() + (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * 2 / 3f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point act as a tap that moves the thumb there; the seek
        // listener then moves playback.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 5, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 5, 0));
        idle();
        // The 100 ms tolerance covers rounding of the touch position to a progress step.
        assertEquals(2000, main.mediaPlayer.getCurrentPosition(), 100);
    }

    @Test
    public void playlistPlaysOnAndLeavesByMenu() {
        togglePlaylist();
        // Playlist mode turns the grid into a single column and hides the option button on each
        // row.
        assertEquals(1, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.GONE, row(0).findViewById(R.id.ibOption).getVisibility());

        tapPlay(2);
        // 3200 ms passes the 3000 ms end of row 2, so playback moves on to row 3, which becomes
        // the last ringtone. The regex strips a countdown prefix such as "(3s) ", whose number
        // depends on timing.
        advance(3200);
        assertEquals(R.drawable.ic_stop_black_24dp, icon(row(3)));
        assertEquals("Night", title().replaceFirst("^\\(\\d+s\\) ", ""));
        assertEquals(3, new RingtonePreferences(main).getLastRingtone());

        // Leaving playlist mode brings back three columns and shows the repeat button.
        togglePlaylist();
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ibRepeat).getVisibility());
    }

    @Test
    public void playlistStopsAfterLastRingtone() {
        togglePlaylist();
        tapPlay(3);
        // Row 3 is the last row, so nothing follows its end: the player is still there but
        // stopped, and both rows checked show the play icon.
        advance(3200);
        assertFalse(main.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(row(3)));
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(row(0)));
        assertEquals(main.getString(R.string.app_name), title());
    }

    @Test
    public void backInPlaylistModeOnlyLeavesIt() {
        togglePlaylist();
        // In playlist mode Back only leaves that mode: the activity does not finish and starts
        // nothing.
        main.onBackPressed();
        assertFalse(MainActivity.playlistMode);
        assertEquals(View.GONE, main.findViewById(R.id.ibRepeat).getVisibility());
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void backStopsPlaybackAndOpensSplash() {
        tapPlay(0);
        // Outside playlist mode Back releases the player, finishes the activity and starts the
        // splash screen.
        main.onBackPressed();
        assertNull(main.mediaPlayer);
        assertTrue(main.isFinishing());
        assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pauseWhilePlayingPostsNotificationThatStopCancels() {
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        tapPlay(0);
        // Calling onPause directly acts as leaving the app while a ringtone plays.
        main.onPause();
        // The notification is looked up by the fixed id it is posted under; its text names the
        // playing ringtone.
        Notification notification = shadowOf(manager).getNotification(1224423974);
        assertEquals(main.getString(R.string.notification_back_to_piste, "Morning"),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Stopping playback with a second tap cancels that notification.
        tapPlay(0);
        assertNull(shadowOf(manager).getNotification(1224423974));
    }
}
