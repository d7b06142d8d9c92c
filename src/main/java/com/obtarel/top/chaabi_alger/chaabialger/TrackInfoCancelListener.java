/*
 * A cancel of the Audio154553 info dialog clears showingTrackInfo, which TrackMetadataCallback set
 * when it opened the dialog.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

/** The track info dialog cancelled: it no longer shows track information. */
final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio154553 activity;

    TrackInfoCancelListener(Audio154553 audio) {
        this.activity = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
