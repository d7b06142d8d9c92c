/*
 * Runs InfoPoster directly, on the same thread and with no LoadedTrack, so the dialog is built
 * only from the item.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** The asset could not be read: the track info dialog shows the item's own title and description. */
final class IoErrorPoster implements Runnable {
    final Audio154568 activity;
    final AudioItem item;

    IoErrorPoster(Audio154568 audio, AudioItem audioItem) {
        this.activity = audio;
        this.item = audioItem;
    }

    public final void run() {
        new InfoPoster(this.activity, this.item, null).run();
    }
}
