/*
 * Fills the Audio154568 screen's track info fields when the tags arrive, then replaces progress
 * dialog 3 with info dialog 2.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** A track's tags for the track info dialog: title and description from the item, the rest from the tags. */
final class TrackInfoCallback3 implements TrackInfoListener2 {
    final Audio154568 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio154568 audio, AudioItem audioItem) {
        this.activity = audio;
        this.item = audioItem;
    }

    public final void onTrackInfo(TrackInfo info) {
        // Clears the pending fetch first, so a cancel that arrives later finds no task and does
        // nothing.
        this.activity.removeDialog(3);
        this.activity.infoTask = null;
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // A null info leaves artist, album and year blank. The shoutcast field is always blank
        // here, and the scroll position restarts at the top.
        this.activity.trackInfoArtist = info != null ? info.getArtist() : "";
        this.activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
        this.activity.trackInfoYear = info != null ? info.getYear() : "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
