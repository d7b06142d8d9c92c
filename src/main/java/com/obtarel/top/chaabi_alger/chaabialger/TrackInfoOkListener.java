/*
 * Pairs with TrackInfoCancelListener: closing by the button and closing by cancel both leave
 * showingTrackInfo false.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

/** The track info dialog's OK button: the dialog no longer shows track information. */
final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Audio154553 activity;

    TrackInfoOkListener(Audio154553 audio) {
        this.activity = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
