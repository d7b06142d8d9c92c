/*
 * Holds the shared tests for every playlist screen. A subclass passes the screen class, its track
 * count and the titles of its first two rows. Each test opens a fresh ScreenDriver from the
 * launcher, acts on the UI, and checks the result both in the views and in the player or cache
 * held by the driver's AppHost. The cache check is a protected helper rather than a test, so only
 * the subclasses whose screens switch the cache service to their file call it.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.RingtoneManager;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The jobs every playlist screen does, each tried as a new user would, from the launcher. */
public abstract class ScreenTestBase {
    private final Class<?> type;
    private final int trackCount;
    private final String firstTitle;
    private final String secondTitle;

    protected ScreenTestBase(Class<?> type, int trackCount, String firstTitle, String secondTitle) {
        this.type = type;
        this.trackCount = trackCount;
        this.firstTitle = firstTitle;
        this.secondTitle = secondTitle;
    }

    /**
     * Protected so a subclass can change how the screen is opened. Every test below goes through
     * it except the unbinding test, which builds the activity itself.
     */
    protected ScreenDriver open() throws Exception {
        return new ScreenDriver(type);
    }

    @Test
    public void theListShowsThePlaylistsTracks() throws Exception {
        ScreenDriver d = open();
        // The first title is read from the adapter's data, but the second from the rendered text1
        // view of row 1, so both the adapter and the row layout are checked.
        assertEquals(trackCount, d.list().getAdapter().getCount());
        assertEquals(firstTitle, ((AudioItem) d.list().getAdapter().getItem(0)).getTitle());
        assertEquals(secondTitle, ((TextView) d.list().getChildAt(1).findViewById(android.R.id.text1)).getText().toString());
    }

    @Test
    public void tappingARowPlaysItAndTheControlsShowIt() throws Exception {
        ScreenDriver d = open();
        d.tapRow(1);
        // Row 1 must start playing that item. TimeFormat shows 0:30 for any length from 30000 to
        // 30999 ms, so every subclass playlist needs a second track of that length. While playing,
        // only the pause button is shown.
        assertEquals(PlaybackState.Playing, d.host.player.getState());
        assertEquals(secondTitle, d.host.player.getCurrentItem().getTitle());
        assertEquals(secondTitle, d.text(R.id.track_title));
        assertEquals("0:30", d.text(R.id.time_total));
        assertTrue(d.shown(R.id.pause));
        assertFalse(d.shown(R.id.play));
    }

    @Test
    public void playPauseStopPreviousAndNext() throws Exception {
        ScreenDriver d = open();
        d.tapRow(0);
        // Each click runs the host before the next assertion. Next from row 0 must reach the
        // second title and prev must come back to the first. Stop is reached through the options
        // menu, not a button, and afterwards play shows again.
        d.click(R.id.pause);
        assertEquals(PlaybackState.Paused, d.host.player.getState());
        assertTrue(d.shown(R.id.play));
        d.click(R.id.play);
        assertEquals(PlaybackState.Playing, d.host.player.getState());
        d.click(R.id.next);
        assertEquals(secondTitle, d.host.player.getCurrentItem().getTitle());
        d.click(R.id.prev);
        assertEquals(firstTitle, d.host.player.getCurrentItem().getTitle());
        d.option(R.id.stop);
        assertEquals(PlaybackState.Stopped, d.host.player.getState());
        assertTrue(d.shown(R.id.play));
    }

    @Test
    public void theSeekBarMovesThePlayer() throws Exception {
        ScreenDriver d = open();
        d.tapRow(0);
        SeekBar bar = (SeekBar) d.screen.findViewById(R.id.seekbar);
        // Calls the listener directly with progress 10000 and fromUser true, as a drag would.
        // Playback may go on, so the position is checked as at least 10000 ms; that shows as 0:10
        // (ten whole seconds).
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 10000, true);
        d.run();
        assertTrue(d.host.player.getPosition() >= 10000);
        assertEquals("0:10", d.text(R.id.time_current));
    }

    @Test
    public void theShuffleAndRepeatBoxesAndMenuSetThePlayModes() throws Exception {
        ScreenDriver d = open();
        // From a new screen's modes, the shuffle box toggles on and then off, each with its toast.
        // The repeat box cycles through ONE_TRACK, all tracks and off, so three clicks bring it
        // back to where it started. The menu items then set a mode directly instead of cycling.
        d.click(R.id.indicator_shuffle_box);
        assertEquals(d.string(R.string.audio_shuffle_is_on), d.toast());
        assertEquals(PlayOrder.SHUFFLE, d.host.player.getPlayOrder());
        d.click(R.id.indicator_shuffle_box);
        assertEquals(d.string(R.string.audio_shuffle_is_off), d.toast());
        d.click(R.id.indicator_repeat_box);
        assertEquals(d.string(R.string.repeating_current_song), d.toast());
        assertEquals(RepeatMode.ONE_TRACK, d.host.player.getRepeatMode());
        d.click(R.id.indicator_repeat_box);
        assertEquals(d.string(R.string.repeating_all_songs), d.toast());
        d.click(R.id.indicator_repeat_box);
        assertEquals(d.string(R.string.repeat_is_off), d.toast());

        d.option(R.id.repeat_mode_all);
        assertEquals(RepeatMode.ALL_TRACKS, d.host.player.getRepeatMode());
        d.option(R.id.shuffle_mode_on);
        assertEquals(PlayOrder.SHUFFLE, d.host.player.getPlayOrder());
        d.option(R.id.shuffle_mode_off);
        assertEquals(PlayOrder.SEQUENTIAL, d.host.player.getPlayOrder());
    }

    @Test
    public void trackInfoShowsTheTracksDetails() throws Exception {
        ScreenDriver d = open();
        // Group 6 opens the track info. A progress dialog may come first: if the first dialog
        // already has title_text it is the info itself, otherwise the test waits for the next
        // dialog that is not the progress one.
        assertTrue(d.context(0, 6));
        Dialog progress = d.awaitDialog(null);
        Dialog info = progress.findViewById(R.id.title_text) != null ? progress : d.awaitDialog(progress);
        assertEquals(firstTitle, ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A placeholder asset track", ((TextView) info.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void aTrackBecomesRingtoneNotificationOrAlarmAndIsShared() throws Exception {
        ScreenDriver d = open();
        // Groups 1, 2 and 3 make the row's track the default ringtone, notification and alarm,
        // checked through RingtoneManager's actual defaults. Group 4 shares it through an
        // ACTION_SEND intent whose text must contain the row's title.
        assertTrue(d.context(0, 1));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(d.screen, RingtoneManager.TYPE_RINGTONE));
        assertTrue(d.context(0, 2));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(d.screen, RingtoneManager.TYPE_NOTIFICATION));
        assertTrue(d.context(1, 3));
        assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(d.screen, RingtoneManager.TYPE_ALARM));
        assertTrue(d.context(1, 4));
        Intent share = d.startedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(secondTitle));
    }

    @Test
    public void theOptionsMenuSharesStopsFindsTheTrackAndShowsAbout() throws Exception {
        ScreenDriver d = open();
        d.tapRow(1);
        // share must be handled and name the playing second track. After stop, goto_current_track
        // has no track and answers with a toast. about must open an AlertDialog with the about
        // title.
        assertTrue(d.option(R.id.share));
        assertTrue(d.startedActivity().getStringExtra(Intent.EXTRA_TEXT).contains(secondTitle));
        d.option(R.id.stop);
        assertEquals(PlaybackState.Stopped, d.host.player.getState());
        d.option(R.id.goto_current_track);
        assertEquals(d.string(R.string.no_current_track), d.toast());
        assertTrue(d.option(R.id.about));
        assertEquals("About Chaabi Alger", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void aRotationKeepsWhatTheScreenShows() throws Exception {
        ScreenDriver d = open();
        // After a tap and a rotation, the new screen must still list every track, show the playing
        // title and show the pause button.
        d.tapRow(1);
        d.rotate();
        assertEquals(trackCount, d.list().getAdapter().getCount());
        assertEquals(secondTitle, d.text(R.id.track_title));
        assertTrue(d.shown(R.id.pause));
    }

    /**
     * For the screens that switch the cache service to their file, which keeps its entries over a
     * restart: their cache-state task then sets the entries from what the player does.
     */
    protected void assertTheCacheStateFollowsThePlayerWhenTheScreenComesBack() throws Exception {
        // Row 0 is tapped so the player is on the first uri. The statuses are then set against
        // that: the first READY, the second PLAYING. A stop and start of the activity must make
        // the screen's task correct them to second STOPPED and first PLAYING. The loop polls for
        // up to 200 rounds of 25 ms, running the host each round, and leaves early once the second
        // uri is STOPPED.
        ScreenDriver d = open();
        d.tapRow(0);
        String first = ((AudioItem) d.list().getAdapter().getItem(0)).getUri();
        String second = ((AudioItem) d.list().getAdapter().getItem(1)).getUri();
        d.host.cache.setStatus(first, CacheState.READY);
        d.host.cache.setStatus(second, CacheState.PLAYING);
        d.controller.stop();
        d.controller.start();
        for (int i = 0; i < 200 && d.host.cache.getStatus(second) != CacheState.STOPPED; i++) {
            Thread.sleep(25);
            d.run();
        }
        assertEquals(CacheState.STOPPED, d.host.cache.getStatus(second));
        assertEquals(CacheState.PLAYING, d.host.cache.getStatus(first));
    }

    @Test
    public void leavingBeforeThePlayerConnectsUnbindsIt() throws Exception {
        AppHost host = new AppHost();
        // The AppHost is made only to reach host.app. The activity is stopped right after start
        // with no host run in between, so the player's connection has not been delivered yet;
        // after stop, the app must hold no bound service connection.
        Robolectric.buildActivity(type.asSubclass(Activity.class)).create().start().stop();
        assertTrue(shadowOf(host.app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void upGoesBackToTheList() throws Exception {
        ScreenDriver d = open();
        // android.R.id.home is the action bar's up item; it must be handled and must start
        // PlaylistsActivity.
        assertTrue(d.option(android.R.id.home));
        assertEquals(PlaylistsActivity.class.getName(), d.startedActivity().getComponent().getClassName());
    }
}
