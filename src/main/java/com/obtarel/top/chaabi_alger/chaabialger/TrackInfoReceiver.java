package com.obtarel.top.chaabi_alger.chaabialger;

// Track info receiver for audio callback
final class TrackInfoReceiver implements TrackInfoListener2 {
    final Audio154602 activity;
    final AudioItem item;

    TrackInfoReceiver(Audio154602 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    /**
     * Old info is cleared first so nothing from an earlier track remains; a null result leaves
     * shoutcast, album and year empty.
     */
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audio154602.clearTrackInfo(activity);
        activity.infoArtist = item.getArtist();
        if (trackinfo != null) {
            activity.infoShoutcast = trackinfo.getShoutcast();
            activity.infoAlbum = trackinfo.getAlbum();
            activity.infoYear = trackinfo.getYear();
        } else {
            activity.infoShoutcast = "";
            activity.infoAlbum = "";
            activity.infoYear = "";
        }
        activity.infoTitle = "";
        activity.infoDescription = item.getDescription();
        Audio154602.refreshTrackInfo(activity);
        // Set before dialog 2 opens; the cancel and click listeners reset it to false.
        activity.showingTrackInfo = true;
        Audio154602.resetLoading(activity);
        activity.showDialog(2);
    }
}
