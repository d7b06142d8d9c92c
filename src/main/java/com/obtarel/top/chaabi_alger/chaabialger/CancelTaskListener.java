/*
 * Handles the user cancelling the track-info progress dialog. If a track-info task is running, it
 * cancels the task, clears the activity's task and item state, and removes the progress dialog.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {
    final Audio154543 activity;

    CancelTaskListener(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        if(this.activity.trackInfoTask != null) {
            this.activity.trackInfoTask.cancel(true);
            Audio154543.resetTrackInfoTask(this.activity);
            Audio154543.clearTrackInfoItem(this.activity);
            this.activity.removeDialog(Audio154543.DIALOG_GET_TRACK_INFO_PROGRESS_ID);
        }
    }
}
