/*
 * A click on any button of the attached dialog, whichever it is, clears the activity's
 * showingTrackInfo flag.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

// Click dismiss listener alternative for audio
final class ClickDismissListenerAlt implements DialogInterface.OnClickListener {
    final Audio154604 activity;

    ClickDismissListenerAlt(Audio154604 owner) {
        activity = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
