/*
 * Closes the track-info loading dialog and shows a long toast saying the track info could not be
 * fetched.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

// Toast error task for audio errors
final class ToastErrorTask implements Runnable {
    final Audio154602 activity;

    ToastErrorTask(Audio154602 owner) {
        activity = owner;
    }

    public final void run() {
        activity.removeDialog(Audio154602.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity,R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
