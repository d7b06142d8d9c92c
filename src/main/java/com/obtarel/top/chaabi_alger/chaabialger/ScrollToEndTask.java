package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.ScrollView;

// Restores the saved scroll position of the track info view
final class ScrollToEndTask implements Runnable {
    final Audio154602 activity;
    final ScrollView view;

    ScrollToEndTask(Audio154602 owner, ScrollView scrollView) {
        activity = owner;
        view = scrollView;
    }

    /**
     * Scrolls vertically to the stored offset; the horizontal position is always zero.
     */
    public final void run() {
        view.scrollTo(0, activity.scrollY);
    }
}
