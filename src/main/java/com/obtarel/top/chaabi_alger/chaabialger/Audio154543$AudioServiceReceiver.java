/*
 * Updates the activity's player controls from the audio service's broadcasts, and only while the
 * service is playing the activity's own playlist. The action string picks a branch. State changes
 * set the play and pause buttons, the loading indicator, the seek bar and the title, then redraw
 * the list. Position changes move the seek bar and the current-time text. Now-playing text and
 * error messages go to the title. The receiver reads and writes the activity's package-private
 * fields (audioService, seekBar, statusText) directly, and registerReceiver without a handler
 * argument delivers it on the main thread.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio154543$AudioServiceReceiver extends BroadcastReceiver {
    /**
     * Set once by the constructor. onStart() creates one receiver per start, and onStop()
     * unregisters it and drops it.
     */
    final Audio154543 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Every broadcast is ignored while the service is absent or holds a different playlist.
        // The controls for this list therefore never show the state of another list.
        if (activity.isPlayingThisPlaylist()) {
			if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.STATE");
                // Enum.valueOf throws if the STATE extra is null or is not the name of a
                // PlaybackState constant, so the sender must put one of those names.
                switch (PlaybackState.valueOf(state)) {
                    case Preparing: {
                        if (activity.audioService != null) {
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}

                        // Passing true shows the pause button, because updatePlayPause hides play
                        // only while this playlist is the service's, which the check above already
                        // ensures.
                        Audio154543.updatePlayPause(activity, true);

                        // Stops any blinking left over from a pause, because a new track is being
                        // prepared and its position starts again from zero.
                        Audio154543.finishLoading(activity);

                        if (activity.seekBar != null) {
                            activity.seekBar.setProgress(0);
                        }

                        activity.setCurrentTimeText("0:00");
                        break;
                    }

                    case Stopped: {
                        // resetSeekBar looks the bar up if it is missing, so the position still
                        // goes to zero after onStop() has cleared seekBar.
                        Audio154543.resetSeekBar(activity);

                        Audio154543.updatePlayPause(activity, false);

                        Audio154543.finishLoading(activity);

                        // Clear the title unless it already shows the "no track" text.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                            activity.setTrackTitle("");
                        }
                        break;
                    }

                    case Playing: {
                        // updateSeekBar reads the duration and position from the service again
                        // and, while the service plays, posts the progress updater.
                        activity.updateSeekBar();
                        Audio154543.updatePlayPause(activity, true);
                        Audio154543.finishLoading(activity);

                        break;
                    }

                    case Paused: {
                        Audio154543.updatePlayPause(activity, false);

                        // resetLoading starts the loading indicator that wraps BlinkRunnable, so
                        // the current time blinks while playback is paused.
                        Audio154543.resetLoading(activity);
                        break;
                    }

                    default:
                        break;
                }

                // The list is redrawn after every state change so that its rows can show the new
                // state. The cast assumes the list adapter is a BaseAdapter.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
				}
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED".equals(action)) {
                if (activity.seekBar != null) {
					// Defaults to 0 when the extra is absent. The same value is used as the bar
					// progress and, through formatTime, as the current-time text.
					int position = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);

                    activity.setCurrentTimeText(Audio154543.formatTime(position));

				}
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

                // Change the track title.
				String nowPlayingText = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.NOW_PLAYING_TEXT");

                // Example: the service is stopped and the title shows "Song A", and the new text
                // is "Song B"; the title becomes empty. If the title showed the no-track text
                // instead, "Song B" is shown.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    // Show the "no track" text.
                    nowPlayingText = activity.getString(R.string.no_track);
                } else {
                    // While the player is stopped, clear the title unless it shows the "no track" text.
					if (activity.audioService != null) {
                        if (activity.audioService.getState() == PlaybackState.Stopped) {
                            if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
                                nowPlayingText = "";
							}
						}
					}

				}
                activity.setTrackTitle(nowPlayingText);

            } else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED".equals(action)) {
                // Nothing to update for a track change.
			} else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR".equals(action)) {
                // A missing message leaves the current title in place.
                String errorMessage = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE");
                if (errorMessage != null) {
                    activity.setTrackTitle(errorMessage);
				}
            }
        }
	}

    /**
     * Stores the activity whose views and fields the broadcasts update.
     */
    public Audio154543$AudioServiceReceiver(Audio154543 activity) {
    	super();
    	this.activity = activity;
    }
}
