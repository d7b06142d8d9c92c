/*
 * Ends a failed track info lookup by removing the get-track-info dialog and showing a long toast
 * with the unable_to_get_track_info message.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable {
    final Audio154597 screen;

    TrackInfoErrorRunnable(Audio154597 audio)
    {
        screen = audio;
    }

    @Override
    public final void run()
    {
        screen.removeDialog(Audio154597.DIALOG_GET_TRACK_INFO);
        Toast.makeText(screen, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
