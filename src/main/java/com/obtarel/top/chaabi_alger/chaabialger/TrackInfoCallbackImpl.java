package com.obtarel.top.chaabi_alger.chaabialger;

// Track info callback implementation for audio
final class TrackInfoCallbackImpl implements TrackInfoListener2 {
    final Audio154604 activity;
    final AudioItem item;

    TrackInfoCallbackImpl(Audio154604 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    /**
     * Old info is cleared first so earlier track data cannot remain; title and description come
     * from the item, and a null result leaves artist, album and year empty.
     */
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(3);
        activity.pendingItem = null;
        activity.infoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.infoArtist = trackInfo.getArtist();
            activity.infoAlbum = trackInfo.getAlbum();
            activity.infoYear = trackInfo.getYear();
        } else {
            activity.infoArtist = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoShoutcast = "";
        activity.infoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Set before dialog 2 opens; the cancel and click listeners reset it to false.
        activity.showingTrackInfo = true;
        activity.infoTask = null;
        activity.showDialog(2);
    }
}
