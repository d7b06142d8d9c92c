/*
 * Screen tests for Audio154604. They cover the details dialog of a live stream, which reports
 * listener figures from its server, and the details of an asset surviving a rotation while their
 * loading is pending. They also cover previous with no playlist. Dialogs are waited for through
 * ScreenDriver.awaitDialog, and AsyncTask work is held on a paused executor where the order of
 * events matters.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class Audio154604Test extends ScreenTestBase {
    public Audio154604Test() {
        super(Audio154604.class, 4, "Kouba placeholder 1", "Kouba placeholder 2");
    }

    @Test
    public void aLiveStreamsInfoShowsItsServersStatus() throws Exception {
        ScreenDriver d = open();
        assertEquals("http://stream.example.com:8000/live", ((AudioItem) d.list().getAdapter().getItem(3)).getUri());
        // Group 6 on row 3 opens details. A progress dialog may appear first, so the info dialog
        // is the first awaited one if it holds shoutcast_text, and otherwise the next one after
        // it.
        assertTrue(d.context(3, 6));
        Dialog progress = d.awaitDialog(null);
        Dialog info = progress.findViewById(R.id.shoutcast_text) != null ? progress : d.awaitDialog(progress);
        String status = ((TextView) info.findViewById(R.id.shoutcast_text)).getText().toString();
        // The status text goes in as the failure message, so a mismatch shows what the server
        // reported.
        assertTrue(status, status.contains(d.string(R.string.metadata_current_listeners, 3, 2)));
        assertTrue(((TextView) info.findViewById(R.id.title_text)).getText().toString().contains("El Hmama"));
    }

    /** Its playlist is loaded anew after a rotation, while Android shows the details dialog again. */
    @Test
    public void aRotationWhileAnAssetsInfoLoadsStillShowsIt() throws Exception {
        ScreenDriver d = open();
        // AsyncTasks now queue on a paused executor, so the details request for row 0 stays
        // pending across the rotation until runAll.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        ContextMenuBuilder menu = d.contextMenu(0);
        // Every item of group 6 in row 0's menu is selected as a tap would select it, after the
        // executor override so its task is held.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == 6) {
                d.screen.onContextItemSelected(menu.getItem(i));
            }
        }
        // recreate replaces the activity, so d.screen must point at the new instance or later
        // calls would reach the destroyed one.
        d.controller.recreate();
        d.screen = d.controller.get();
        d.screen.showDialog(3); // Robolectric does not restore managed dialogs as Android does
        // The held task runs only now, once the new screen exists, and its result must still reach
        // a dialog showing row 0's title.
        background.runAll();
        Dialog info = d.awaitDialog(null);
        assertEquals("Kouba placeholder 1", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
    }

    @Test
    public void withoutAPlaylistPreviousSaysSo() throws Exception {
        // Opened without a playlist, as in the next-button test, so previous has nothing to move
        // through.
        ScreenDriver d = new ScreenDriver(Audio154604.class, false);
        d.screen.findViewById(R.id.prev).performClick();
        assertEquals(d.string(R.string.error_no_playlist), d.toast());
    }
}
