/*
 * Handles user drags on the Audio154551 seek bar. It seeks the player only when the current
 * playlist is playing, but always updates the time text through TimeFormat. Updates made in code
 * have fromUser false and are ignored.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.SeekBar;

final class SeekListenerAlt implements SeekBar.OnSeekBarChangeListener {
    final Audio154551 activity;

    SeekListenerAlt(Audio154551 audio) {
        super();
        this.activity = audio;
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if((fromUser) && this.activity.audioService != null) {
            if(this.activity.isCurrentPlaylistPlaying()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar bar) {
    }

    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
