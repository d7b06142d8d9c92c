/*
 * A click on any button of the attached dialog clears the activity's showingTrackInfo flag,
 * whatever which is.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

// Click dismiss listener for audio
final class ClickDismissListener implements DialogInterface.OnClickListener {
    final Audio154602 activity;

    ClickDismissListener(Audio154602 owner) {
        activity = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
