/*
 * Handles user drags on the seek bar. A seek reaches the player only when it is playing this
 * activity's playlist, but the time text follows the thumb either way. Updates made in code, such
 * as ProgressUpdater's, arrive with fromUser false and are ignored.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.SeekBar;

final class SeekListener implements SeekBar.OnSeekBarChangeListener {
    final Audio154543 activity;

    SeekListener(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    public final void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if((fromUser) && this.activity.audioService != null) {
            if(this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }

            this.activity.setCurrentTimeText(Audio154543.formatTime(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar bar) {
    }

    public final void onStopTrackingTouch(SeekBar bar) {
    }
}
