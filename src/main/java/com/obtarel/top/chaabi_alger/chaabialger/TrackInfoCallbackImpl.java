package com.obtarel.top.chaabi_alger.chaabialger;

// Track info callback implementation for audio
final class TrackInfoCallbackImpl implements TrackInfoListener2 {
    final Audio154604 activity;
    final AudioItem item;

    TrackInfoCallbackImpl(Audio154604 owner, AudioItem audioitem) {
        activity = owner;
        item = audioitem;
    }

    /**
     * Old info is cleared first so earlier track data cannot remain; a null result leaves
     * shoutcast, album and year empty.
     */
    public final void onTrackInfo(TrackInfo trackinfo) {
        activity.removeDialog(3);
        Audio154604.clearTrackInfo(activity);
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
        Audio154604.refreshTrackInfo(activity);
        // Set before dialog 2 opens; the cancel and click listeners reset it to false.
        activity.showingTrackInfo = true;
        Audio154604.resetLoading(activity);
        activity.showDialog(2);
    }
}
