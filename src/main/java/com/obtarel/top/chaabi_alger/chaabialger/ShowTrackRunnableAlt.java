/*
 * Moves the Audio154551 activity from the downloading dialog to the track-info dialog.
 * handleTrackInfo receives the item and the loaded track, the saved scroll offset is zeroed, and
 * m_showingTrackInfo is set before the dialog is shown.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class ShowTrackRunnableAlt implements Runnable {
    final Audio154551 activity;

    final AudioItem item;
    final LoadedTrack info;

    ShowTrackRunnableAlt(Audio154551 audio, AudioItem audioItem, LoadedTrack track) {
        super();
        this.activity = audio;
        this.item = audioItem;
        this.info = track;
    }

    /**
     * Replaces dialog 3 with dialog 2. DialogCancelListener and DialogClickListener clear
     * m_showingTrackInfo again.
     */
    public final void run() {
        this.activity.removeDialog(Audio154551.DOWNLOADING_TRACK_INFO_DIALOG);
        this.activity.handleTrackInfo(this.item, this.info);
        // Zero discards the scroll offset left over from the previous track's info.
        this.activity.m_infoScrollY = 0;
        this.activity.m_showingTrackInfo = true;
        this.activity.showDialog(Audio154551.TRACK_INFO_DIALOG);
    }
}
