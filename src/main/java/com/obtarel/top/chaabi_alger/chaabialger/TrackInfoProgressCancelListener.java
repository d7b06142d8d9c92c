/*
 * Audio154553 counterpart of ProgressCancelListener: it stops trackInfoTask and removes the
 * GETTING_TRACK_INFO_DIALOG_ID dialog.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

/** The "getting track info" dialog cancelled: the fetch stops and the dialog is dropped. */
final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio154553 activity;

    TrackInfoProgressCancelListener(Audio154553 audio) {
        this.activity = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // A second cancel after the task is cleared does nothing, because this null check guards
        // every step.
        if (this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            this.activity.trackInfoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(Audio154553.GETTING_TRACK_INFO_DIALOG_ID);
        }
    }
}
