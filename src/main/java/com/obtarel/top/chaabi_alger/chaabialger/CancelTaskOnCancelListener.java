package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

/** Cancels the running track info task when its progress dialog is cancelled. */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {
    final Audio154551 activity;
    CancelTaskOnCancelListener(Audio154551 a) { activity = a; }
    @Override public final void onCancel(DialogInterface dialog) {
        // Does nothing if no task exists. cancel(true) may interrupt the running task before the
        // dialog state is reset.
        if (activity.infoTask != null) { activity.infoTask.cancel(true); activity.pendingItem = null; activity.infoTask = null; activity.removeDialog(Audio154551.DOWNLOADING_TRACK_INFO_DIALOG); }
    }
}
