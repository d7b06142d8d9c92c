/*
 * Refreshes Audio154553's seek bar and timeCurrent label from the audio service's position.
 * Nothing happens while the service or the seek bar is null.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

/** Updates the playback position and reschedules itself every second while playing. */
final class ProgressUpdateRunnable2 implements Runnable {
    final Audio154553 activity;
    ProgressUpdateRunnable2(Audio154553 a) { activity = a; }
    @Override public final void run() {
        if (activity.audioService != null) {
            if (activity.seekBar != null) { int pos = activity.audioService.getPosition();
                // A position of -1 still goes to setProgress, but the label shows 0:00 instead of
                // formatting -1.
                if (pos != -1) { activity.seekBar.setProgress(pos); activity.setTimeCurrent(TimeFormat.format(pos)); } else { activity.seekBar.setProgress(pos); activity.setTimeCurrent("0:00"); }
                // The activity's progressUpdater is posted again only while playing, so updates
                // stop as soon as isPlaying turns false.
                if (activity.audioService.isPlaying()) { activity.seekBar.postDelayed(activity.progressUpdater, 1000); } } }
    }
}
