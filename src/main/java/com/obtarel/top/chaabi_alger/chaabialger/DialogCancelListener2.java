/*
 * When the dialog is cancelled, this clears the Audio154597 screen's showingTrackInfo flag so that
 * the track info no longer counts as shown.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    final Audio154597 screen;

    DialogCancelListener2(Audio154597 audio)
    {
        screen = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        screen.showingTrackInfo = false;
    }
}
