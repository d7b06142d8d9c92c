/*
 * Cancelling the dialog cancels a pending track info task on the Audio154597 screen, clears its
 * item and task fields and removes the get-track-info dialog; if there is no task, it does
 * nothing.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {
    final Audio154597 screen;

    DownloadCancelListener(Audio154597 audio) {
        screen = audio;
    }

    @Override
    public final void onCancel(DialogInterface dialog)
    {
        if (screen.trackInfoTask != null)
        {
            screen.trackInfoTask.cancel(true);
            screen.gettingTrackInfoItem = null;
            screen.trackInfoTask = null;
            screen.removeDialog(Audio154597.DIALOG_GET_TRACK_INFO);
        }
    }
}
