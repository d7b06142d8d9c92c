/*
 * Runnable that rebuilds and shows the activity's track info dialog for one item; trackInfo is
 * null when no stream status is known, as when IoErrorPoster runs it.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Shows the track info dialog with the item's details and the stream's status, if any. */
final class InfoPoster implements Runnable {
    final Audio154568 activity;
    final AudioItem item;
    final LoadedTrack trackInfo;

    InfoPoster(Audio154568 audio, AudioItem audioItem, LoadedTrack track) {
        this.activity = audio;
        this.item = audioItem;
        this.trackInfo = track;
    }

    public final void run() {
        this.activity.removeDialog(3);
        this.activity.fillTrackInfo(this.item, this.trackInfo);
        // A newly shown dialog starts scrolled to the top.
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
