package com.obtarel.top.chaabi_alger.chaabialger;

// Track info updater for audio track
final class TrackInfoUpdater implements Runnable {
    final Audio154602 activity;
    final AudioItem item;

    TrackInfoUpdater(Audio154602 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    /**
     * Shows dialog 2 with only the item's artist and description; every other info field is set
     * empty.
     */
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        activity.removeDialog(3);
        Audio154602.clearTrackInfo(activity);
        Audio154602.resetLoading(activity);
        activity.infoArtist = item.getArtist();
        activity.infoShoutcast = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoTitle = "";
        activity.infoDescription = item.getDescription();
        Audio154602.refreshTrackInfo(activity);
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
