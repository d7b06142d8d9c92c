/*
 * Applies the playlist manager's results to the activity. A loaded or expanded playlist is read
 * from Audio154553_PlaylistManager.getCurrentPlaylist and given the stored repeat mode and play
 * order. It is then handed to the service and shown in the list. A failed load falls back to
 * expanding from the track resources. Unlike the playback receiver, these actions run whether or
 * not the service holds this screen's playlist.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154553$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio154553 activity;

    public Audio154553$PlaylistManagerReceiver(Audio154553 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Playlist pl;
        boolean trackIsActive;
        RepeatMode repeatMode;
        PlayOrder playOrder;
        String action = intent.getAction();
        if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the activity's playlist is replaced: true when the service has no
            // playlist or holds the old one, meaning the new playlist should be pushed to it.
            trackIsActive = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            // Mode and order come from the preferences, overriding whatever the loaded playlist
            // carried.
            repeatMode = this.activity.getRepeatMode();
            playOrder = this.activity.getPlayOrder();
            pl = Audio154553_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity's playlist and list untouched.
            if (pl != null) {
                this.activity.playlist = pl;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.restoreListState(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlayOrder());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // A load is saved again at once; an expansion is not saved here because
                // expandPlaylist already asks the manager to save after expanding.
                this.activity.requestSavePlaylist();
                if (trackIsActive) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.updateSeekBar();
                // If the service is paused on this playlist, the current time label resumes
                // blinking.
                if (!(this.activity.audioService == null || !this.activity.isPlaylistActive() || this.activity.audioService.getState() != PlaybackState.Paused)) {
                    if (this.activity.progressController != null) {
                        this.activity.progressController.start();
                    }
                }
            }
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No stored playlist young enough was found, so it is rebuilt from the resource
            // arrays.
            this.activity.expandPlaylist();
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            trackIsActive = this.activity.audioService != null && (this.activity.audioService.getPlaylist() == null || this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist));
            repeatMode = this.activity.getRepeatMode();
            playOrder = this.activity.getPlayOrder();
            pl = Audio154553_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                this.activity.playlist = pl;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.restoreListState(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlayOrder());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if (trackIsActive) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }
            // The spinner shown by expandPlaylist is hidden even when no playlist was published.
            this.activity.hideRefreshProgress();
        } else if (!"com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusString = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS");
                if (statusString != null) {
                    switch (PlaylistStatus.valueOf(statusString)) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            return;
                        default:
                            return;
                    }
                }
            }
        }
    }
}
