package com.obtarel.top.chaabi_alger.chaabialger;

// Track info updater for audio track
final class TrackInfoUpdater implements Runnable {
    final Audio154602 activity;
    final AudioItem item;

    TrackInfoUpdater(Audio154602 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    /**
     * Shows dialog 2 with only the item's title and description; every other info field is set
     * empty.
     */
    public final void run() {
        // Dialog 3 is removed before dialog 2 opens.
        activity.removeDialog(Audio154602.DIALOG_GET_TRACK_INFO);
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoShoutcast = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoArtist = "";
        activity.trackInfoDescription = item.getDescription();
        activity.scrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Audio154602.DIALOG_TRACK_INFO);
    }
}
