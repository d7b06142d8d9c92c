package com.obtarel.top.chaabi_alger.chaabialger;

final class PreparePlaybackRunnable implements Runnable {
    final Audio154553 activity;
    final AudioItem item;
    final LoadedTrack info;
    PreparePlaybackRunnable(Audio154553 a, AudioItem i, LoadedTrack t) { activity = a; item = i; info = t; }
    /**
     * Order: drop dialog 3, set up and display the item, mark and show dialog 2.
     */
    @Override public final void run() { activity.removeDialog(Audio154553.GETTING_TRACK_INFO_DIALOG_ID); activity.setTrackInfo(item, info); activity.trackInfoScrollY = 0; activity.showingTrackInfo = true; activity.showDialog(Audio154553.TRACK_INFO_DIALOG_ID); }
}
