/*
 * A single screen test for Audio154597: pressing next while the player holds no playlist of this
 * screen.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio154597Test extends ScreenTestBase {
    public Audio154597Test() {
        super(Audio154597.class, 2, "Belcourt placeholder 1", "Belcourt placeholder 2");
    }

    /** When the player holds no playlist of this screen, next only moves the list's selection. */
    @Test
    public void nextWithAPlayerOnAnotherPlaylistMovesTheSelectionOnly() throws Exception {
        ScreenDriver d = open();
        // Playback is stopped first. The shown playlist is kept before the player drops it,
        // because afterwards it can only be reached through this reference.
        d.option(R.id.stop);
        Playlist shown = d.host.player.getPlaylist();
        d.host.player.setPlaylist(null);
        d.click(R.id.next);
        // The player must stay stopped while the kept playlist's selection moves to index 1.
        assertEquals(PlaybackState.Stopped, d.host.player.getState());
        assertEquals(1, shown.getCurrentIndex());
    }
}
