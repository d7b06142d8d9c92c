/*
 * Implemented as a Runnable holding the screen, so it can be run where the screen's dialogs and
 * toasts may be touched.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.Toast;

/** No item to get the info of: the "getting track info" dialog goes and a toast says so. */
final class EmptyInfoPoster implements Runnable {
    final Audio154568 activity;

    EmptyInfoPoster(Audio154568 audio) {
        this.activity = audio;
    }

    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
