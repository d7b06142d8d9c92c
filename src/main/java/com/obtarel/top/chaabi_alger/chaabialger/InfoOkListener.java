/*
 * Button listener for the track info dialog; whichever button is pressed, it clears
 * showingTrackInfo, as InfoCancelListener does on cancel.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

/** The track info dialog closed: it no longer shows track information. */
final class InfoOkListener implements DialogInterface.OnClickListener {
    final Audio154568 activity;

    InfoOkListener(Audio154568 audio) {
        this.activity = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
