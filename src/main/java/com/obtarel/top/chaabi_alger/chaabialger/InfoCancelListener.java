/*
 * Cancel listener for the track info dialog; it clears the activity's showingTrackInfo flag, as
 * InfoOkListener does for a button press.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

/** The track info dialog closed: it no longer shows track information. */
final class InfoCancelListener implements DialogInterface.OnCancelListener {
    final Audio154568 activity;

    InfoCancelListener(Audio154568 audio) {
        this.activity = audio;
    }

    public final void onCancel(DialogInterface dialog) {
        this.activity.showingTrackInfo = false;
    }
}
