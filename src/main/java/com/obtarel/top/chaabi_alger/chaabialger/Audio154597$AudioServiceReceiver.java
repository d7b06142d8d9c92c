package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives service sent broadcasts.
 */
public class Audio154597$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Updates this activity's controls from playback broadcasts. Every broadcast is ignored unless
     * the service is playing this activity's playlist.
     */
    final Audio154597 activity;

    public Audio154597$AudioServiceReceiver(Audio154597 audio154597) {
        this.activity = audio154597;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (activity.isPlayingThisPlaylist()) {
            // Only react while the service plays this activity's playlist
            if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.STATE");
                // valueOf throws if the STATE extra is missing or is not a PlaybackState name.
                PlaybackState playerState = PlaybackState.valueOf(stateName);
                // Preparing, Stopped and Playing stop the time blinking; only Paused starts it.
                switch (playerState) {
                    case Preparing:
                        // (Re)set the track title view
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        }
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinkingTime();
                        // Reset the progress for the new track
                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }
                        activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        // Reset the seek bar and the track position text
                        activity.resetSeekBar();
                        activity.updatePlayPauseButtons(false);
                        activity.stopBlinkingTime();
                        // Clear the title unless it says there is no track
                        if (activity.statusText != null &&
                                !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            // Clear the track text view
                            activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        // Start updating the seek bars and button state
                        activity.updateSeekBar();
                        activity.updatePlayPauseButtons(true);
                        activity.stopBlinkingTime();
                        break;
                    case Paused:
                        activity.updatePlayPauseButtons(false);
                        activity.startBlinkingTime();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after every state change, so rows reflect the new state.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED".equals(action)) {
                // Without a seek bar, position updates are dropped. A missing position extra
                // counts as 0.
                if (activity.seekBar != null) {
                    // Get the new position
                    int position = intent.getIntExtra(
                            "com.obtarel.top.chaabi_alger.chaabialger.extra.SEEK_POSITION", 0);
                    // Update the seek bar progress
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // While the service is stopped, any non-empty text clears the title, unless the
                // title currently shows no_track.
                String statusMessage = intent.getStringExtra(
                        "com.obtarel.top.chaabi_alger.chaabialger.extra.NOW_PLAYING_TEXT");
                if (statusMessage == null || statusMessage.length() == 0) {
                    // Always show something, prevent going from something to nothing
                    statusMessage = activity.getString(R.string.no_track);
                } else {
                    // Keep the title cleared while the service is stopped
                    if (activity.audioService != null &&
                            activity.audioService.getState() == PlaybackState.Stopped &&
                            activity.statusText != null &&
                            !activity.statusText.equals(activity.getString(R.string.no_track))) {
                        // Clear the track text view
                        statusMessage = "";
                    }
                }
                // Display the current status
                activity.setTrackTitle(statusMessage);
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to do
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE");
                if (msg != null) {
                    // Show the error message
                    activity.setTrackTitle(msg);
                }
            }
        }
    }
}
