/*
 * Holds an item and its loaded track, then on the thread it is posted to swaps loading dialog 3
 * for info dialog 2.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

// Shows the track info dialog once the track has loaded
final class DelayedTrackLoad implements Runnable {
    final Audio154604 activity;
    final AudioItem item;
    final LoadedTrack result;

    DelayedTrackLoad(Audio154604 owner, AudioItem audioItem, LoadedTrack loadedTrack) {
        activity = owner;
        item = audioItem;
        result = loadedTrack;
    }

    public final void run() {
        activity.removeDialog(3);
        activity.postTrackInfo(item, result);
        // Resets the scroll offset that ScrollToEndTaskAlt restores, so the new dialog opens at
        // the top.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
