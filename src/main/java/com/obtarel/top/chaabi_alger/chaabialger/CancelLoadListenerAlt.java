/*
 * When the loading dialog is cancelled, this interrupts the activity's pending info task, clears
 * the task and pendingItem, and removes dialog 3; if no task is held it does nothing.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

// Cancel load listener alternative for audio loading
final class CancelLoadListenerAlt implements DialogInterface.OnCancelListener {
    final Audio154604 activity;

    CancelLoadListenerAlt(Audio154604 owner) {
        activity = owner;
    }

    public final void onCancel(DialogInterface dialog) {
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }
    }
}
