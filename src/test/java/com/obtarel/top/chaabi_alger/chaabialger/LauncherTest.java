/*
 * Starts the app as the launcher would, through AppStart.launch. Checks that the list has one row
 * per entry of PlaylistsActivity.SCREENS and that the about dialog shows the app name and the
 * version.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    @Test
    public void launcherStartsFromTheManifestAndListsEveryScreen() throws Exception {
        // The cast fails if the manifest's launcher activity is not PlaylistsActivity.
        PlaylistsActivity activity = (PlaylistsActivity) AppStart.launch();
        assertEquals(PlaylistsActivity.SCREENS.length, activity.getListAdapter().getCount());
    }

    @Test
    public void aboutDialogShowsTheAppNameAndTheManifestVersion() throws Exception {
        Activity activity = AppStart.launch();
        AlertDialog dialog = AboutDialogs.createAboutDialog(activity);
        // The dialog is shown first so that findViewById can reach its content.
        dialog.show();
        assertEquals("About Chaabi Alger", shadowOf(dialog).getTitle().toString());
        TextView version = (TextView) dialog.findViewById(R.id.app_version);
        assertTrue(version.getText().toString().contains("4.6.2"));
    }
}
