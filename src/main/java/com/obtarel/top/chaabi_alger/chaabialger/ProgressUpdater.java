/*
 * Sets the seek bar and the elapsed-time text from the player's position. While the player is
 * playing, it reposts itself every second on the seek bar, so updates continue until playback
 * stops or the service is gone.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class ProgressUpdater implements Runnable {
    final Audio154543 activity;

    ProgressUpdater(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    public final void run() {
        int noPosition = -1;
        if(this.activity.audioService == null) {
            return;
        }

        if(this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            // A position of -1 means none is available: the bar is given -1 and the text reads
            // 0:00.
            if(position != noPosition) {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText(Audio154543.formatTime(position));
            }
            else {
                this.activity.seekBar.setProgress(position);
                this.activity.setCurrentTimeText("0:00");
            }

            // Keep ticking once a second while playing
            if(this.activity.audioService.isPlaying()) {
                // This reposts whatever runnable is in activity.progressUpdater, not this
                // instance, so ticking continues only while that field refers to an updater.
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
            }
        }
    }
}
