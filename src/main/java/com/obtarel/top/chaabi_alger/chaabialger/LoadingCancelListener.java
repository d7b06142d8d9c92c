package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

// Clears the track info flag when the dialog is cancelled
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio154602 activity;

    LoadingCancelListener(Audio154602 owner) {
        activity = owner;
    }

    /**
     * Resets only the flag; the info fields and dialog stay as they are.
     */
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
