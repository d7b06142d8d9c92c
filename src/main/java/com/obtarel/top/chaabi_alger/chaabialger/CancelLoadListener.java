/*
 * Cancelling the track-info loading dialog cancels the pending lookup task, clears that task and
 * its pending item on the activity, and removes the dialog; with no task held, nothing happens.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

// Cancel load listener for audio loading
final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Audio154602 activity;

    CancelLoadListener(Audio154602 owner) {
        activity = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            activity.trackInfoTask = null;
            activity.gettingTrackInfoItem = null;
            activity.removeDialog(Audio154602.DIALOG_GET_TRACK_INFO);
        }
    }
}
