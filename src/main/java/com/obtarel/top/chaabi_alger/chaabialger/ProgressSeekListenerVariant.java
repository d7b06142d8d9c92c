/*
 * Turns a user's drag on the seek bar into a seek on the audio service, but only while the
 * Audio154602 screen's current playlist is playing; the time label follows the drag in either
 * case.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.SeekBar;

final class ProgressSeekListenerVariant implements SeekBar.OnSeekBarChangeListener {
    final Audio154602 screen;

    ProgressSeekListenerVariant(Audio154602 audio)
    {
        screen = audio;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Progress set by code, or set while no service is bound, is ignored.
        if ((fromUser) && (screen.audioService != null))
        {
            if (screen.isCurrentPlaylistPlaying())
                screen.audioService.seekTo(progress);

            screen.setCurrentTime(TimeFormat.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
