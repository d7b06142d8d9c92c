package com.obtarel.top.chaabi_alger.chaabialger;

import android.widget.SeekBar;

final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Audio154553 activity;
    SeekBarListener(Audio154553 a) { activity = a; }
    @Override public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Programmatic setProgress calls arrive with fromUser false, so progress updates never
        // seek. The label follows the thumb even when isPlaylistActive() is false.
        if (fromUser && activity.audioService != null) { if (activity.isPlaylistActive()) { activity.audioService.seekTo(progress); } activity.setTimeCurrent(TimeFormat.format(progress)); }
    }
    @Override public final void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public final void onStopTrackingTouch(SeekBar seekBar) { }
}
