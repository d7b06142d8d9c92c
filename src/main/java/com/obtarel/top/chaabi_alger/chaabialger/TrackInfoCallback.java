/*
 * Receives a MetadataTask result and turns it into the track-info dialog. It closes the progress
 * dialog, then fills the activity's fields with the item's title and description plus the artist,
 * album and year tags before showing the dialog. A null TrackInfo leaves those three tags empty,
 * and the shoutcast field is always cleared.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoCallback implements TrackInfoListener2 {
    final Audio154543 activity;

    final AudioItem item;

    TrackInfoCallback(Audio154543 audio, AudioItem audioItem) {
        super();
        this.activity = audio;
        this.item = audioItem;
    }

    public final void onTrackInfo(TrackInfo info) {
        this.activity.removeDialog(Audio154543.DIALOG_GET_TRACK_INFO_PROGRESS_ID);
        Audio154543.clearTrackInfoItem(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        // Only artist, album and year are taken from the TrackInfo; duration and genre are not
        // read here.
        if(info != null) {
            this.activity.trackInfoArtist = info.getArtist();
            this.activity.trackInfoAlbum = info.getAlbum();
            this.activity.trackInfoYear = info.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }

        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio154543.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        Audio154543.resetTrackInfoTask(this.activity);
        this.activity.showDialog(Audio154543.DIALOG_TRACK_INFO_ID);
    }
}
