/*
 * Copies the audio service's position into the Audio154597 screen's seek bar and time label, then
 * reposts the screen's progressUpdater after one second while playback continues.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

final class ProgressUpdateRunnable3 implements Runnable {
    final Audio154597 screen;

    ProgressUpdateRunnable3(Audio154597 audio)
    {
        screen = audio;
    }

    @Override
    public final void run()
    {
        if (screen.audioService != null)
        {
            if (screen.seekBar != null)
            {
                int position = screen.audioService.getPosition();
                // A position of -1 is still passed to the seek bar, but the label shows "0:00"
                // instead of a formatted time.
                if (position != -1)
                {
                    screen.seekBar.setProgress(position);
                    screen.setCurrentTime(TimeFormat.format(position));
                }
                else
                {
                    screen.seekBar.setProgress(position);
                    screen.setCurrentTime("0:00");
                }
                // Keep polling the position once a second while playing
                if (screen.audioService.isPlaying())
                    screen.seekBar.postDelayed(screen.progressUpdater, 1000L);
            }
        }
    }
}
