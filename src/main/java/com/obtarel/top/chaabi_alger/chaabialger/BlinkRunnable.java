package com.obtarel.top.chaabi_alger.chaabialger;

import android.view.View;

final class BlinkRunnable implements Runnable {
    final Audio154543 activity;

    BlinkRunnable(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    /**
     * Each run shows or hides timeCurrentView according to showBlink, then flips showBlink for the next
     * run.
     */
    public final void run() {
        boolean next = false;
        if(this.activity.timeCurrentView == null) {
            return;
        }

        if(this.activity.showBlink) {
            this.activity.timeCurrentView.setVisibility(View.VISIBLE);
        }
        else {
            // View.INVISIBLE keeps the view's layout space so nearby views don't
            // shift.
            this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
        }

        if(!this.activity.showBlink) {
            next = true;
        }

        this.activity.showBlink = next;
    }
}
