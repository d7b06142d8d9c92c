/*
 * Closes the downloading-track-info dialog and shows a long toast saying the track info could not
 * be fetched. Because it touches dialogs and toasts, it has to run on the main thread.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

final class ShowTrackInfoErrorRunnable implements Runnable {
    final Audio154551 activity;
    ShowTrackInfoErrorRunnable(Audio154551 a) { activity = a; }
    @Override public final void run() {
        activity.removeDialog(Audio154551.DOWNLOADING_TRACK_INFO_DIALOG);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
