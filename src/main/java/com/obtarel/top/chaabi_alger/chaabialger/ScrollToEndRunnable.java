/*
 * Scrolls the Audio154568 screen's track info view to the saved vertical offset trackInfoScrollY,
 * which TrackInfoCallback3 resets to 0 for each new track.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.ScrollView;

/** Scrolls the track info dialog back to where it was. */
final class ScrollToEndRunnable implements Runnable {
    final Audio154568 activity;
    final ScrollView scrollView;

    ScrollToEndRunnable(Audio154568 audio, ScrollView view) {
        this.activity = audio;
        this.scrollView = view;
    }

    public final void run() {
        // The horizontal offset is always 0.
        this.scrollView.scrollTo(0, this.activity.trackInfoScrollY);
    }
}
