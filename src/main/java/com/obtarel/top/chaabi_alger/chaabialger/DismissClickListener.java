/*
 * Clears m_showingTrackInfo when any button of the dialog it is attached to is clicked.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final Audio154551 activity;
    DismissClickListener(Audio154551 a) { activity = a; }
    @Override public final void onClick(DialogInterface dialog, int which) { activity.m_showingTrackInfo = false; }
}
