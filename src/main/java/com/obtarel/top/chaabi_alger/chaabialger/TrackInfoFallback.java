/*
 * Shows the track-info dialog with only the item's own title and description and every tag field
 * blank. It first closes the progress dialog and clears the pending task and item. The end state
 * matches TrackInfoCallback given a null TrackInfo.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class TrackInfoFallback implements Runnable {
    final Audio154543 activity;

    final AudioItem item;

    TrackInfoFallback(Audio154543 audio, AudioItem audioItem) {
        super();
        this.activity = audio;
        this.item = audioItem;
    }

    public final void run() {
        this.activity.removeDialog(Audio154543.DIALOG_GET_TRACK_INFO_PROGRESS_ID);
        Audio154543.clearTrackInfoItem(this.activity);
        Audio154543.resetTrackInfoTask(this.activity);
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        Audio154543.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio154543.DIALOG_TRACK_INFO_ID);
    }
}
