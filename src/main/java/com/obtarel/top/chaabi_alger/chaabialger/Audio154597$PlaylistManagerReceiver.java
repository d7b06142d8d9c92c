/*
 * Adopts playlists announced by the playlist manager service. A loaded or expanded playlist is
 * read from the manager's static current playlist, given the repeat and play-order modes the
 * activity already had, shown in the list, and passed to the playback service when it has no
 * playlist or was playing the old one. A "not loaded" broadcast starts an expansion, whose own
 * "expanded" broadcast later runs the same adoption steps without saving and then clears the
 * refresh indicator.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager broadcasts.
 */
public class Audio154597$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Owning activity whose fields every branch reads and replaces; assigned once in the
     * constructor.
     */
    final Audio154597 activity;

    public Audio154597$PlaylistManagerReceiver(Audio154597 audio154597) {
        this.activity = audio154597;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_LOADED"
                .equals(action)) {
            // The service needs the new playlist if it has none or plays ours
            boolean needsPlaylist;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null) {
                    needsPlaylist = true;
                } else {
                    // Compared with the activity's old playlist, because the field is replaced
                    // below; an unbound service leaves needsPlaylist false.
                    needsPlaylist = activity.audioService.getPlaylist().isSameAs(activity.playlist);
                }
            } else {
                needsPlaylist = false;
            }
            // Preserve the play modes on the new playlist
            RepeatMode repeatMode = activity.getRepeatMode();
            // Read before the playlist is replaced, so the new playlist keeps the current modes;
            // both getters consult shared preferences first.
            PlayOrder playlistMode = activity.getPlaylistMode();
            // Get the newly loaded playlist
            Playlist loadPlaylist = Audio154597_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's list and state untouched.
            if (loadPlaylist != null) {
                activity.playlist = loadPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateIndicators();
                // Only a plain load saves here; the expansion request already asks the manager to
                // save after expanding.
                activity.savePlaylist();
                // True only when audioService was non-null during the check above.
                if (needsPlaylist) {
                    // Hand the new playlist to the service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                // Re-reads duration and position for the new playlist and, while playing,
                // schedules the next progress update.
                activity.updateSeekBar();
                // Blink the time if playback is paused
                if (activity.audioService != null && activity.isPlayingThisPlaylist()
                        && activity.audioService.getState() == PlaybackState.Paused) {
                    activity.startBlinkingTime();
                }
            }
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
                .equals(action)) {
            // Builds a playlist from the resource arrays and asks the manager to expand it; the
            // result comes back as PLAYLIST_EXPANDED.
            activity.expandPlaylist();
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
                .equals(action)) {
            // The service needs the new playlist if it has none or plays ours
            boolean needsPlaylist;
            if (activity.audioService != null) {
                if (activity.audioService.getPlaylist() == null) {
                    needsPlaylist = true;
                } else {
                    needsPlaylist = activity.audioService.getPlaylist().isSameAs(activity.playlist);
                }
            } else {
                needsPlaylist = false;
            }
            // Preserve the play modes on the new playlist
            RepeatMode repeatMode = activity.getRepeatMode();
            PlayOrder playlistMode = activity.getPlaylistMode();
            // Load the expanded playlist
            Playlist loadPlaylist = Audio154597_PlaylistManager.getCurrentPlaylist();
            if (loadPlaylist != null) {
                activity.playlist = loadPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.updateList(activity.getListView());
                activity.updateIndicators();
                if (needsPlaylist) {
                    // Hand the new playlist to the service
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            // Runs whether or not a playlist was found, so the progress indicator never stays
            // after an expansion broadcast.
            activity.hideRefreshProgress();
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_SAVED"
                .equals(action)) {
            // Nothing to do
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.ERROR"
                .equals(action)) {
            String statusMessage = intent.getStringExtra(
                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS");
            if (statusMessage != null) {
                // valueOf throws IllegalArgumentException if the status text is not a
                // PlaylistStatus constant name.
                PlaylistStatus status = PlaylistStatus.valueOf(statusMessage);
                switch (status) {
                    // Only an expansion failure is handled, so the refresh progress started by
                    // expandPlaylist is cleared.
                    case ERROR_EXPANDING:
                        // Stop the refresh progress indicator
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
