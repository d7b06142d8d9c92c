/*
 * Runnable that removes the track-info progress dialog and shows a long toast with the
 * unable_to_get_track_info string.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

final class ShowTrackInfoError implements Runnable {
    final Audio154543 activity;

    ShowTrackInfoError(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    public final void run() {
        this.activity.removeDialog(Audio154543.DIALOG_GET_TRACK_INFO_PROGRESS_ID);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
