/*
 * Any button press on the dialog, whatever its which value, clears the Audio154597 screen's
 * showingTrackInfo flag.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class DialogClickListener2 implements DialogInterface.OnClickListener {
    final Audio154597 screen;

    DialogClickListener2(Audio154597 audio)
    {
        screen = audio;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        screen.showingTrackInfo = false;
    }
}
