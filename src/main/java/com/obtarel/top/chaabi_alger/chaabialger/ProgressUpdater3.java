/*
 * Refreshes the seek bar and time label from the player's position once per run. It reposts the
 * activity's progressUpdater every 1000 ms only while playing, so the chain ends when playback
 * stops or the service or bar is missing.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

// Progress updater for audio progress bar
final class ProgressUpdater3 implements Runnable {
    final Audio154602 activity;

    ProgressUpdater3(Audio154602 owner) {
        activity = owner;
    }

    public final void run() {
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 still goes to the bar, but the label shows "0:00" instead of a
            // formatted time.
            if (position != -1) {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime(TimeFormat.format(position));
            } else {
                activity.seekBar.setProgress(position);
                activity.setCurrentTime("0:00");
            }
            if (activity.audioService.isPlaying())
                activity.seekBar.postDelayed(activity.progressUpdater, 1000L);
        }
        // Without a seek bar it does not repost.
    }
}
