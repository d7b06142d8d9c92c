/*
 * Screen tests for Audio154568: opening track info with no item chosen ends in a toast instead of
 * a dialog, and the shared cache-state check runs.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Audio154568Test extends ScreenTestBase {
    public Audio154568Test() {
        super(Audio154568.class, 2, "Soustara placeholder 1", "Soustara placeholder 2");
    }

    @Test
    public void aTrackInfoWithoutAnItemSaysItCannotBeHad() throws Exception {
        ScreenDriver d = open();
        // Dialog 3 is requested while no list item has been chosen, so the screen can only report
        // that track info is unavailable. Row 0 must still offer group 6 afterwards.
        d.screen.showDialog(3);
        d.run();
        assertEquals(d.string(R.string.unable_to_get_track_info), d.toast());
        assertTrue(d.context(0, 6));
    }

    @Test
    public void theCacheStateFollowsThePlayerWhenTheScreenComesBack() throws Exception {
        assertTheCacheStateFollowsThePlayerWhenTheScreenComesBack();
    }
}
