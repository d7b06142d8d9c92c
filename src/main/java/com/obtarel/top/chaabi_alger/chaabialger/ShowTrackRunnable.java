/*
 * Moves the activity from the progress dialog to the track-info dialog once track data has loaded.
 * It fills the activity's track fields from the item and the loaded track, resets the saved
 * scroll, and sets showingTrackInfo before showing the dialog.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class ShowTrackRunnable implements Runnable {
    final Audio154543 activity;

    final AudioItem item;
    final LoadedTrack info;

    ShowTrackRunnable(Audio154543 audio, AudioItem audioItem, LoadedTrack track) {
        super();
        this.activity = audio;
        this.item = audioItem;
        this.info = track;
    }

    /**
     * Replaces dialog 3 with dialog 2. DialogCancelListener and DialogClickListener clear
     * showingTrackInfo again.
     */
    public final void run() {
        this.activity.removeDialog(Audio154543.DIALOG_GET_TRACK_INFO_PROGRESS_ID);
        Audio154543.fillTrackInfo(this.activity, this.item, this.info);
        Audio154543.resetTrackInfoScroll(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(Audio154543.DIALOG_TRACK_INFO_ID);
    }
}
