/*
 * Forwards user drags on the seek bar; the player seeks only while it plays this playlist, but the
 * time label follows the drag either way.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.SeekBar;

// Progress seek listener2 for audio seek bar
final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio154604 activity;

    ProgressSeekListener2(Audio154604 owner) {
        activity = owner;
    }

    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic updates, such as the periodic progress refresh, have fromUser false and are
        // ignored.
        if (fromUser && activity.audioService != null) {
            if (activity.isPlayingThisPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormat.format(progress));
        }
    }

    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
