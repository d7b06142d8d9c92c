/*
 * Audio154553 counterpart of TrackInfoCallback3, using the screen's named dialog ids. It drops the
 * progress dialog, clears the pending fetch and opens the info dialog with fresh fields.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** A track's tags for the track info dialog: title and description from the item, the rest from the tags. */
final class TrackMetadataCallback implements TrackInfoListener2 {
    final Audio154553 activity;
    final AudioItem item;

    TrackMetadataCallback(Audio154553 audio, AudioItem audioItem) {
        this.activity = audio;
        this.item = audioItem;
    }

    public final void onTrackInfo(TrackInfo info) {
        // Removing the progress dialog, rather than dismissing it, makes the next fetch build it
        // anew.
        this.activity.removeDialog(Audio154553.GETTING_TRACK_INFO_DIALOG_ID);
        this.activity.trackInfoTask = null;
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = info != null ? info.getArtist() : "";
        this.activity.trackInfoAlbum = info != null ? info.getAlbum() : "";
        this.activity.trackInfoYear = info != null ? info.getYear() : "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        // Resetting to 0 makes ScrollPositionRunnable open the new track at the top, not at the
        // previous track's offset.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio154553.TRACK_INFO_DIALOG_ID);
    }
}
