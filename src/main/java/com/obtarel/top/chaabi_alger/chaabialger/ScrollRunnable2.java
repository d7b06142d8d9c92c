/*
 * Scrolls the track info ScrollView to the vertical offset saved in the screen's trackInfoScrollY,
 * read when the task runs rather than when it is built.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.ScrollView;

final class ScrollRunnable2 implements Runnable {
    final Audio154597 screen;
    final ScrollView scrollView;

    ScrollRunnable2(Audio154597 audio, ScrollView view) {
        screen = audio;
        scrollView = view;
    }

    @Override
    public final void run()
    {
        scrollView.scrollTo(0, screen.trackInfoScrollY);
    }
}
