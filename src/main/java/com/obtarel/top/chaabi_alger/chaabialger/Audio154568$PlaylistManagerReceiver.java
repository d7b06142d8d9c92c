/*
 * Installs the playlist that the playlist manager service has just loaded or expanded into the
 * activity. The playlist does not travel in the intent; it is read from the static slot
 * Audio154568_PlaylistManager.getCurrentPlaylist(). For a loaded or expanded playlist, the saved
 * repeat and play order are applied to it, the playlist is handed to the audio service and the
 * list adapter is rebound. The shuffle and repeat indicators are then refreshed. A failed load
 * triggers an expand, and an expand error hides the refresh spinner.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for PlaylistManager broadcasts.
 */
public class Audio154568$PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity to update; set once by the constructor.
     */
    final Audio154568 activity;

    /**
     * Constructor.
     *
     * @param activity
     */
    public Audio154568$PlaylistManagerReceiver(Audio154568 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Processes an intent broadcast by PlaylistManager.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // recreatePlaylist ends true only when a service is bound and it holds no playlist or
            // one that isSameAs the activity's. With no service it is false, so the setPlaylist
            // call below is never reached on a null service.
            boolean recreatePlaylist = true;
            if(this.activity.audioService == null) {
                recreatePlaylist = false;
            } else {
                Playlist thisPlaylist = this.activity.audioService.getPlaylist();
                if(thisPlaylist == null || thisPlaylist.isSameAs(this.activity.playlist)) {
                    recreatePlaylist = true;
                } else {
                    recreatePlaylist = false;
                }
            }

            // The saved modes are copied onto the incoming playlist so that a reload keeps the
            // user's shuffle and repeat choices.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio154568_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                // Only the loaded path saves here. The expanded path does not need to, because
                // expandPlaylist asks the manager to save after expanding.
                this.activity.savePlaylist();
                if(recreatePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }

                // If the service is paused on this playlist, the progress indicator is started, as
                // the Paused state does in the audio-service receiver.
                this.activity.updateSeekBar();
                if(this.activity.audioService != null) {
                    if(this.activity.isPlayingPlaylist()) {
                        if(this.activity.audioService.getState() == PlaybackState.Paused) {
                            if(this.activity.progressIndicator != null) {
                                this.activity.progressIndicator.start();
                            }
                        }
                    }
                }
            }
        } else if("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // When no saved playlist could be used, the manager is asked to rebuild it from
            // resources; the answer comes back as PLAYLIST_EXPANDED.
            this.activity.expandPlaylist();
        } else if("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean recreatePlaylist = true;
            if(this.activity.audioService == null) {
                recreatePlaylist = false;
            } else {
                Playlist thisPlaylist = this.activity.audioService.getPlaylist();
                if(thisPlaylist == null || thisPlaylist.isSameAs(this.activity.playlist)) {
                    recreatePlaylist = true;
                } else {
                    recreatePlaylist = false;
                }
            }

            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlayOrder playOrder = this.activity.getPlaylistMode();
            Playlist newPlaylist = Audio154568_PlaylistManager.getCurrentPlaylist();
            if(newPlaylist != null) {
                this.activity.playlist = newPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlayOrder(playOrder);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.setupListAdapter(this.activity.getListView());
                this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
                this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
                if(recreatePlaylist) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }

            // The refresh spinner is hidden even when the manager had no playlist to hand over.
            this.activity.hideRefreshProgress();
        } else if("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                || !"com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.ERROR".equals(action)) {
            // Only the ERROR action reaches the else branch; PLAYLIST_SAVED and every other action
            // fall into this empty branch.
            ;
        } else {
            // The status extra names a PlaylistStatus constant. Only ERROR_EXPANDING has an
            // effect, which is to hide the refresh spinner; a missing extra is ignored.
            String statusName = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS");
            if(statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
