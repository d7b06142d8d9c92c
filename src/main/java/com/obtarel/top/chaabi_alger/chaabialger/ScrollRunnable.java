/*
 * Scrolls the given view to the activity's trackInfoScrollY, reading the value when it runs rather
 * than when it is created.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.ScrollView;

final class ScrollRunnable implements Runnable {
    final Audio154543 activity;

    final ScrollView scrollView;

    ScrollRunnable(Audio154543 audio, ScrollView view) {
        super();
        this.activity = audio;
        this.scrollView = view;
    }

    public final void run() {
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
