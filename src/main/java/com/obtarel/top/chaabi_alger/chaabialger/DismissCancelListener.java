/*
 * Clears m_showingTrackInfo when the dialog it is attached to is cancelled, for example with back.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio154551 activity;
    DismissCancelListener(Audio154551 a) { activity = a; }
    @Override public final void onCancel(DialogInterface dialog) { activity.m_showingTrackInfo = false; }
}
