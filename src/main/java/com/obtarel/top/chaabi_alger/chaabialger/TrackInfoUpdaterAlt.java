package com.obtarel.top.chaabi_alger.chaabialger;

// Track info updater alternative for audio
final class TrackInfoUpdaterAlt implements Runnable {
    final Audio154604 activity;
    final AudioItem item;

    TrackInfoUpdaterAlt(Audio154604 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    /**
     * Shows dialog 2 with only the item's title and description; every other info field is set
     * empty.
     */
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.infoTask = null;
        activity.infoTitle = item.getTitle();
        activity.infoShoutcast = "";
        activity.infoAlbum = "";
        activity.infoYear = "";
        activity.infoArtist = "";
        activity.infoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
