/*
 * Removes loading dialog 3 and then shows a long toast saying the track info is unavailable.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

// Toast error task alternative for audio
final class ToastErrorTaskAlt implements Runnable {
    final Audio154604 activity;

    ToastErrorTaskAlt(Audio154604 owner) {
        activity = owner;
    }

    public final void run() {
        activity.removeDialog(3);

        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
