/*
 * Turns the playback service's broadcasts into updates of the activity's controls: track title,
 * play and pause buttons, seek bar, current time label and the blinking-time controller. Each
 * broadcast is ignored unless the bound service holds the activity's own playlist, so playback
 * started from another playlist leaves this screen alone. It reads and writes the activity's
 * package-visible fields directly and leans on the activity's lazy view lookups.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio154553$AudioServiceReceiver extends BroadcastReceiver {
    final Audio154553 activity;

    public Audio154553$AudioServiceReceiver(Audio154553 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // isPlaylistActive also guards every audioService dereference below except the Preparing
        // branch, which checks for null again itself.
        if (this.activity.isPlaylistActive()) {
            if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.STATE");
                // A missing or unknown state name makes valueOf throw, so the service must send a
                // PlaybackState constant name.
                switch (PlaybackState.valueOf(stateName)) {
                    // A new track is starting: the title is refilled from the service, pause is
                    // shown, blinking stops with the time left visible, and the position resets to
                    // 0:00.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.progressController == null || this.activity.timeCurrent == null)) {
                            this.activity.progressController.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeCurrent("0:00");
                        break;
                    case Stopped:
                        // The seek bar may have been dropped by onStop, so it is looked up again
                        // before being reset.
                        if (this.activity.seekBar == null) {
                            this.activity.seekBar = (SeekBar) this.activity.findViewById(R.id.seekbar);
                        }
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setTimeCurrent("0:00");
                        this.activity.updatePlayPauseButtons(false);
                        if (!(this.activity.progressController == null || this.activity.timeCurrent == null)) {
                            this.activity.progressController.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        // The title is blanked unless it already reads no_track, so the stopped
                        // track's name is not left on screen.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // updateSeekBar reloads the maximum, position and total time and schedules
                        // the one-second progress update.
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        if (!(this.activity.progressController == null || this.activity.timeCurrent == null)) {
                            this.activity.progressController.stop();
                            this.activity.timeCurrent.setVisibility(View.VISIBLE);
                        }
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        // While paused, the controller makes the current time blink.
                        if (this.activity.progressController != null) {
                            this.activity.progressController.start();
                        }
                        break;
                    default:
                        break;
                }
                // Rows are redrawn after any state change so the list shows the new player state.
                BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // The bar and the time label move together; both are left as they are until
                    // the seek bar has been found.
                    int currentPosition = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(currentPosition);
                    this.activity.setTimeCurrent(TimeFormat.format(currentPosition));
                }
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String text = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.NOW_PLAYING_TEXT");
                // Empty text shows no_track. Non-empty text that arrives while the service is
                // stopped is blanked, unless the title already reads no_track.
                if (text == null || text.length() == 0) {
                    text = this.activity.getString(R.string.no_track);
                } else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                    text = "";
                }
                this.activity.setTrackTitle(text);
            } else if (!"com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED".equals(action)) {
                if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR".equals(action)) {
                    String errorMessage = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE");
                    if (errorMessage != null) {
                        this.activity.setTrackTitle(errorMessage);
                    }
                }
            }
        }
    }
}
