/*
 * Clears the activity's showingTrackInfo flag on any dialog button press; which is ignored, so
 * every button has the same effect.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {
    final Audio154543 activity;

    DialogClickListener(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.activity.showingTrackInfo = false;
    }
}
