package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    final Audio154543 activity;

    DialogCancelListener(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    /**
     * Cancelling the dialog clears showingTrackInfo, the same as a button press.
     */
    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
