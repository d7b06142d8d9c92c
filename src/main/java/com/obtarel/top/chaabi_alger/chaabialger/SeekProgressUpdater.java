/*
 * Updates the seek bar and time label from the player's position. While the player is playing it
 * reposts the activity's progressUpdater after 1000 ms, and it stops once playback halts or the
 * service is gone.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

// Seek progress updater for audio progress
final class SeekProgressUpdater implements Runnable {
    final Audio154604 activity;

    SeekProgressUpdater(Audio154604 owner) {
        activity = owner;
    }

    public final void run() {
        if (activity.audioService == null)
            return;
        if (activity.seekBar != null) {
            int position = activity.audioService.getPosition();
            // A position of -1 is written to the bar as is, while the label falls back to "0:00".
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
        // Without a seek bar it stops reposting.
    }
}
