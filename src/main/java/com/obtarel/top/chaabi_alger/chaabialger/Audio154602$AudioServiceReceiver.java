/*
 * Mirrors the audio service's state on the activity's playback controls by reading and writing its
 * package-private fields directly. One instance is registered in onStart for the state,
 * now-playing text, position, track-changed and error broadcasts, and is unregistered in onStop.
 * Every broadcast is ignored unless the activity's playlist is the one loaded in the service, so
 * another screen's playback never moves this seek bar or title. A state change resets or updates
 * the seek bar, time, play/pause buttons and blink controller, and then redraws the list.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio154602$AudioServiceReceiver
    extends BroadcastReceiver
{

    /**
     * Owning activity, set once by the constructor; every branch updates the UI through it.
     */
    final Audio154602 activity;

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // isCurrentPlaylistPlaying only checks that the service holds this activity's playlist, so
        // paused and stopped states still pass this gate.
        if (activity.isCurrentPlaylistPlaying())
        {
            if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.STATE");
                // Enum.valueOf throws NullPointerException if the STATE extra is missing and
                // IllegalArgumentException if it names no constant, so the sender must always
                // include a valid name.
                PlaybackState state = PlaybackState.valueOf(stateName);
                switch (state)
                {
                case Stopped:
                    // The seek bar may have been nulled by onStop, so it is looked up again before
                    // being reset to 0.
                    if (activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    activity.updatePlayPauseButtons(false);

                    // Stopping the blink controller and forcing the time view visible keeps the
                    // time from being left hidden mid-blink.
                    if (activity.progressController != null && activity.currentTimeView != null)
                    {
                        activity.progressController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    // If the title already shows the no-track placeholder (or was never set), it
                    // is kept. Any other title is blanked, so a stopped player shows no stale
                    // track name.
                    if (activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                        break;
                    activity.setTrackTitle(""); //Remove the placeholder "No track" text
                    break;

                case Preparing:
                    // The service may be unbound at this point, and then the title is left as it
                    // was.
                    if (activity.audioService != null)
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    if (activity.progressController != null && activity.currentTimeView != null)
                    {
                        activity.progressController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    if (activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTime("0:00");
                    break;

                case Paused:
                    // Paused starts the progress controller, which blinks the time; Stopped,
                    // Preparing and Playing each stop it again.
                    activity.updatePlayPauseButtons(false);
                    if (activity.progressController != null)
                        activity.progressController.start();
                    break;

                case Playing:
                    // updateSeekBar re-reads duration and position from the service and schedules
                    // the one-second progress updater while playing.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);

                    if (activity.progressController != null && activity.currentTimeView != null)
                    {
                        activity.progressController.stop();
                        activity.currentTimeView.setVisibility(View.VISIBLE);
                    }
                    break;

                default:
                    break;
                }
                // Redrawing after every state change lets the rows show the new player state; this
                // runs only for STATE_CHANGED.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
            else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED".equals(action))
            {
                if (activity.seekBar != null)
                {
                    // A missing extra reads as 0, so the bar and time jump to the start.
                    int position = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormat.format(position));
                }
            }
            else if ("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.NOW_PLAYING_TEXT");
                // An empty or missing text becomes the no-track placeholder. If the service is
                // stopped and the title currently shows something other than the placeholder, the
                // text is blanked instead; for example, while stopped with title "Song A", a new
                // text "Song B" sets the title to "".
                if (nowPlayingText == null || nowPlayingText.length() == 0)
                    nowPlayingText = activity.getString(R.string.no_track);
                else if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped)
                    if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        nowPlayingText = "";
                activity.setTrackTitle(nowPlayingText);
            }
            else if (!"com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED".equals(action)
                    && "com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE");
                if (errorMessage != null)
                {
                    activity.setTrackTitle(errorMessage);
                }
            }
        }
    }

    /**
     * The activity passes itself in from onStart before registering the receiver.
     */
    public Audio154602$AudioServiceReceiver(Audio154602 audio154602)
    {
        super();
        activity = audio154602;
    }
}
