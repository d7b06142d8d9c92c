/*
 * Turns the playlist manager service's broadcasts into activity updates. The playlist itself does
 * not travel in the intent: the manager leaves it in Audio154602_PlaylistManager's static
 * current-playlist slot, and LOADED and EXPANDED read it from there. Each then reapplies the
 * shuffle and repeat modes stored in the activity's preferences, hands the playlist to the service
 * and refreshes the list and indicators. NOT_LOADED falls back to expanding the playlist from
 * resources. An ERROR whose status is ERROR_EXPANDING removes the refresh spinner. The receiver is
 * registered in onStart and unregistered in onStop, so broadcasts sent while the activity is
 * stopped are not seen here.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154602$PlaylistManagerReceiver
    extends BroadcastReceiver
{

    /**
     * Owning activity, set by the constructor; its playlist, service and UI helpers are used
     * directly.
     */
    final Audio154602 activity;

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Computed against the old playlist before it is replaced. It is also true when the
            // service has no playlist at all, so a freshly bound service receives the new list.
            boolean currentlyPlaying = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // Read from preferences before the swap, so the user's choice overrides whatever order
            // and repeat mode the manager stored with the playlist.
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder order = activity.getPlayOrder();
            // Null when the manager has published nothing, in which case the whole update is
            // skipped.
            Playlist pl = Audio154602_PlaylistManager.getCurrentPlaylist();
            if (pl != null)
            {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(order);
                // updateServicePlaylist may leave the service on another playlist; the explicit
                // setPlaylist below then forces the new list in when this activity owned playback.
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlayOrder());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Writes the freshly loaded list back to disk through a SAVE request, which also
                // republishes it in the static slot.
                activity.savePlaylistFile();
                if (currentlyPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateSeekBar();

                // If the service is paused on this playlist, the time blink resumes, because the
                // refresh above does not restart it.
                if (activity.audioService != null && activity.isCurrentPlaylistPlaying()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    if (activity.progressController != null)
                        activity.progressController.start();
                }
            }
        }
        else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // No stored playlist could be used, so a fresh one is built from the resource arrays;
            // its result arrives later as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        }
        else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean currentlyPlaying = activity.audioService != null
                    && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeat = activity.getRepeatMode();
            PlayOrder order = activity.getPlayOrder();
            Playlist pl = Audio154602_PlaylistManager.getCurrentPlaylist();
            if (pl != null)
            {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeat);
                activity.playlist.setPlayOrder(order);
                activity.updateServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlayOrder());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Unlike the LOADED branch, no save is requested here; expandPlaylist already asks
                // the manager to save after expanding.
                if (currentlyPlaying)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when no playlist was published, so a failed expansion
            // does not leave it spinning.
            activity.hideRefreshProgress();
        }
        else if (!"com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                && "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusName = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS");
            if (statusName != null)
            {
                // valueOf throws IllegalArgumentException for an unknown status name; a missing
                // extra skips the switch.
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status)
                {
                // Only an expansion failure has a visible effect, which is stopping the refresh
                // spinner that expandPlaylist started.
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    public Audio154602$PlaylistManagerReceiver(Audio154602 audio154602)
    {
        super();
        activity = audio154602;
    }
}
