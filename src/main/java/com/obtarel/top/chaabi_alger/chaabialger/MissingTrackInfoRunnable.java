package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

/** No item to get the info of: the "getting track info" dialog goes and a toast says so. */
final class MissingTrackInfoRunnable implements Runnable {
    final Audio154553 activity;

    MissingTrackInfoRunnable(Audio154553 audio) {
        this.activity = audio;
    }

    public final void run() {
        this.activity.removeDialog(Audio154553.GETTING_TRACK_INFO_DIALOG_ID);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
