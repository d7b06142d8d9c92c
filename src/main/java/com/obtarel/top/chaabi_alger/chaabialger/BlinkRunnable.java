package com.obtarel.top.chaabi_alger.chaabialger;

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
            this.activity.timeCurrentView.setVisibility(0);
        }
        else {
            // 4 is View.INVISIBLE, which keeps the view's layout space so nearby views don't
            // shift.
            this.activity.timeCurrentView.setVisibility(4);
        }

        if(!this.activity.showBlink) {
            next = true;
        }

        this.activity.showBlink = next;
    }
}
