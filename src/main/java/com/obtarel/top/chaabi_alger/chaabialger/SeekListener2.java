/*
 * Seek bar listener for the Audio154568 screen. It reacts only to user drags, not to progress set
 * by ProgressUpdater2.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.SeekBar;

/** A seek by the user moves the player, when it plays this screen's playlist, and the current time. */
final class SeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio154568 activity;

    SeekListener2(Audio154568 audio) {
        this.activity = audio;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // When the service plays some other playlist, the bar and the time text still move,
            // but the player is left alone.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    /**
     * Touch start and stop need no handling, because every change is applied in onProgressChanged
     * as it happens.
     */
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
