/*
 * Screen tests for Audio154543, built on ScreenTestBase, which supplies open() and the shared
 * cache-state check. Each test drives the screen through ScreenDriver: the refresh option, a
 * context action on the live-stream row, and the next button with no playlist loaded.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio154543Test extends ScreenTestBase {
    public Audio154543Test() {
        super(Audio154543.class, 4, "Alger placeholder 1", "Alger placeholder 2");
    }

    @Test
    public void refreshExpandsThePlaylistAgain() throws Exception {
        ScreenDriver d = open();
        assertTrue(d.option(R.id.refresh));
        assertEquals(PlaylistStatus.SAVED, Audio154543_PlaylistManager.getStatus(d.screen));
        // Row 3 holds the live stream that expanding adds, so a refresh must bring it back.
        assertEquals("http://stream.example.com:8000/live", ((AudioItem) d.list().getAdapter().getItem(3)).getUri());
    }

    @Test
    public void aLiveStreamCannotBeASound() throws Exception {
        ScreenDriver d = open();
        // Group 2 on the live-stream row asks to use it as a notification sound; the refusal toast
        // is formatted with that sound's name.
        d.context(3, 2);
        assertEquals(d.string(R.string.unable_to_set_live_stream, d.string(R.string.notification_sound)), d.toast());
    }

    @Test
    public void withoutAPlaylistNextSaysSo() throws Exception {
        // Built without open(), with false passed to ScreenDriver, so that next finds no playlist.
        ScreenDriver d = new ScreenDriver(Audio154543.class, false);
        d.screen.findViewById(R.id.next).performClick();
        assertEquals(d.string(R.string.error_no_playlist), d.toast());
        // Without a playlist, row 0 must not offer group 6.
        assertFalse(d.context(0, 6));
    }

    @Test
    public void theCacheStateFollowsThePlayerWhenTheScreenComesBack() throws Exception {
        assertTheCacheStateFollowsThePlayerWhenTheScreenComesBack();
    }
}
