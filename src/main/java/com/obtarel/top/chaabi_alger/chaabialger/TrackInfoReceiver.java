package com.obtarel.top.chaabi_alger.chaabialger;

// Track info receiver for audio callback
final class TrackInfoReceiver implements TrackInfoListener2 {
    final Audio154602 activity;
    final AudioItem item;

    TrackInfoReceiver(Audio154602 owner, AudioItem audioItem) {
        activity = owner;
        item = audioItem;
    }

    /**
     * Old info is cleared first so nothing from an earlier track remains; title and description
     * come from the item, and a null result leaves artist, album and year empty.
     */
    public final void onTrackInfo(TrackInfo trackInfo) {
        activity.removeDialog(Audio154602.DIALOG_GET_TRACK_INFO);
        activity.gettingTrackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        if (trackInfo != null) {
            activity.trackInfoArtist = trackInfo.getArtist();
            activity.trackInfoAlbum = trackInfo.getAlbum();
            activity.trackInfoYear = trackInfo.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.scrollY = 0;
        // Set before dialog 2 opens; the cancel and click listeners reset it to false.
        activity.showingTrackInfo = true;
        activity.trackInfoTask = null;
        activity.showDialog(Audio154602.DIALOG_TRACK_INFO);
    }
}
