/*
 * Polls the Audio154568 screen's audio service for the playback position and mirrors it in the
 * seek bar and the time text.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Moves the seek bar and the current time with the player, every second while it plays. */
final class ProgressUpdater2 implements Runnable {
    final Audio154568 activity;

    ProgressUpdater2(Audio154568 audio) {
        this.activity = audio;
    }

    public final void run() {
        if (this.activity.audioService != null && this.activity.seekBar != null) {
            int position = this.activity.audioService.getPosition();
            this.activity.seekBar.setProgress(position);
            // A position of -1 shows "0:00". For example, 75000 shows "1:15".
            this.activity.setCurrentTime(position != -1 ? TimeFormat.format(position) : "0:00");
            // Reposts the screen's progressUpdater one second later only while playing. The loop
            // ends when playback stops and runs again only if it is posted anew.
            if (this.activity.audioService.isPlaying()) {
                this.activity.seekBar.postDelayed(this.activity.progressUpdater, 1000);
            }
        }
    }
}
