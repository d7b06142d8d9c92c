/*
 * Cancel handler for the Audio154568 screen's progress dialog 3. It clears the screen's pending
 * fetch state, so a later request starts fresh.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

/** The "getting track info" dialog cancelled: the fetch stops and the dialog is dropped. */
final class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final Audio154568 activity;

    ProgressCancelListener(Audio154568 audio) {
        this.activity = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        // Acts only while a fetch is pending. Clearing infoTask and pendingItem marks the screen
        // idle again.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
