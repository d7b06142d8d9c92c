/*
 * Scrolls the given ScrollView horizontally to 0 and vertically to m_infoScrollY. The offset is
 * read when run() executes, not when the runnable is built.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.ScrollView;

/** Restores the saved vertical scroll position. */
final class ScrollToBottomRunnable implements Runnable {
    final Audio154551 activity;
    final ScrollView scrollView;
    ScrollToBottomRunnable(Audio154551 a, ScrollView sv) { activity = a; scrollView = sv; }
    @Override public final void run() {
        scrollView.scrollTo(0, activity.m_infoScrollY);
    }
}
