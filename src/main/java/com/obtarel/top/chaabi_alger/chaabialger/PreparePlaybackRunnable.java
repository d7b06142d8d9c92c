package com.obtarel.top.chaabi_alger.chaabialger;

final class PreparePlaybackRunnable implements Runnable {
    final Audio154553 activity;
    final AudioItem item;
    final LoadedTrack info;
    PreparePlaybackRunnable(Audio154553 a, AudioItem i, LoadedTrack t) { activity = a; item = i; info = t; }
    /**
     * Order: drop dialog 3, set up and display the item, mark and show dialog 2, then load the
     * track by URL.
     */
    @Override public final void run() { activity.removeDialog(3); Audio154553.setupPlayback(activity, item, info); Audio154553.updateDisplay(activity); activity.infoDialogShowing = true; activity.showDialog(2); Audio154553.loadTrack(activity, item.getUrl()); }
}
