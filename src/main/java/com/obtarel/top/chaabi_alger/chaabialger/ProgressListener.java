/*
 * Toggles the Audio154568 screen's current-time view. blinkVisible holds the state to apply on the
 * next run.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.view.View;

/** Each run shows or hides the current time, so it blinks while the controller runs it. */
final class ProgressListener implements Runnable {
    final Audio154568 activity;

    ProgressListener(Audio154568 audio) {
        this.activity = audio;
    }

    public final void run() {
        if (this.activity.currentTimeView != null) {
            // Applies blinkVisible and then flips it, so successive runs alternate visible,
            // invisible, visible.
            this.activity.currentTimeView.setVisibility(this.activity.blinkVisible ? View.VISIBLE : View.INVISIBLE);
            this.activity.blinkVisible = !this.activity.blinkVisible;
        }
    }
}
