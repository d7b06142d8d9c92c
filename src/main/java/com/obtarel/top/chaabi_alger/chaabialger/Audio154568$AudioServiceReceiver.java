/*
 * Keeps the playlist screen in step with the playback service, but only while the service holds
 * the activity's own playlist. A state change sets the play and pause buttons, seek bar, time
 * labels and progress indicator, then repaints the list so its rows follow the service. A position
 * change moves the seek bar and the elapsed-time label. Now-playing text and error broadcasts set
 * the title line. The receiver reads and writes the activity's package-visible fields directly. It
 * is registered in onStart without a handler, so onReceive runs on the main thread and may touch
 * views.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Listens for AudioService broadcasts.
 */
public class Audio154568$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and views each broadcast updates; assigned once by the constructor and
     * never replaced.
     */
    final Audio154568 activity;

    /**
     * Constructor
     *
     * @param activity
     */
    public Audio154568$AudioServiceReceiver(Audio154568 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Processes an intent sent by AudioService.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Every action is dropped while the service plays some other playlist, so playback started
        // from another screen never changes this one.
        if(this.activity.isPlayingPlaylist()) {
            if("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.STATE");
                switch(PlaybackState.valueOf(stateName)) {
                    // Paused shows the play button and starts the progress indicator. Stopped,
                    // Playing and Preparing stop it again, and only when the time view has already
                    // been looked up.
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        if(this.activity.progressIndicator != null) {
                            this.activity.progressIndicator.start();
                        }

                        break;
                    case Stopped:
                        // onStop clears the cached seek bar, so it is looked up again here;
                        // otherwise the reset to zero would be skipped after a restart.
                        if(this.activity.seekBar == null) {
                            this.activity.seekBar = ((SeekBar)this.activity.findViewById(R.id.seekbar));
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if(this.activity.progressIndicator != null && this.activity.currentTimeView != null) {
                            this.activity.progressIndicator.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // The title is blanked only when it shows something other than the
                        // no-track string, so that message stays visible after a stop.
                        if(this.activity.statusText != null) {
                            if(!this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                                this.activity.setTrackTitle("");
                            }
                        }

                        break;
                    case Playing:
                        // updateSeekBar reads the duration and position from the service again and
                        // schedules the next progress update while the track plays.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.progressIndicator != null && this.activity.currentTimeView != null) {
                            this.activity.progressIndicator.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        break;
                    case Preparing:
                        // While preparing, the new track's text is shown at once, and the seek bar
                        // and time are zeroed before the service reports any position.
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        this.activity.updatePlayPauseButtons(true);
                        if(this.activity.progressIndicator != null && this.activity.currentTimeView != null) {
                            this.activity.progressIndicator.stop();
                            this.activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setCurrentTime("0:00");
                        break;
                    default:
                        break;
                }

                // The list is repainted after any state, including states without a case above, so
                // the highlighted row follows the service.
                BaseAdapter listAdapter = (BaseAdapter)this.activity.getListAdapter();
                if(listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
            } else if("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED".equals(action)) {
                if(this.activity.seekBar != null) {
                    // The one value drives both the bar and the elapsed-time label; a broadcast
                    // without the extra reads as position 0.
                    int seekPosition = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(seekPosition);
                    this.activity.setCurrentTime(TimeFormat.format(seekPosition));
                }
            } else if("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String playingText = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.NOW_PLAYING_TEXT");
                // A missing or empty text is replaced by the no-track string. A real text is
                // blanked instead when the service is Stopped and the title shows something other
                // than the no-track string, which matches the Stopped handling above.
                if(playingText != null && playingText.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        playingText = "";
                    }
                } else {
                    playingText = this.activity.getString(R.string.no_track);
                }

                this.activity.setTrackTitle(playingText);
            } else if(!"com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED".equals(action)) {
                if("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE");
                    if(errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
