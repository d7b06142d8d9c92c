/*
 * Connects the playlist activity to the playback service. On connect it stores the service,
 * updates the seek bar and reconciles the two playlists. If the service holds a matching non-empty
 * playlist, the activity adopts the service's instance and the adapter shows it; if the service
 * holds none, the activity's playlist is handed over. In both of those cases the playlist is
 * synced and autoplay is turned off. Icons are refreshed at the end of every connect, and a
 * disconnect only clears serviceConnected.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio154543 activity;

    PlayerServiceConnection(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = ((AudioService)(((ServiceBinder)binder).getService()));
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        if(this.activity.audioService.getState() == PlaybackState.Paused) {
            Audio154543.resetLoading(this.activity);
        }

        if(this.activity.playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // A different non-empty playlist in the service is left alone: the activity keeps
                // its own and nothing is synced.
                if(this.activity.playlist.isSameAs(servicePlaylist)) {
                    // After this assignment the activity and the service hold the same Playlist
                    // object.
                    this.activity.playlist = servicePlaylist;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(false);
            }

            // firstLoad is checked only when a playlist exists and is cleared right after, so the
            // first track is played once.
            if(this.activity.firstLoad) {
                Audio154543.playFirstTrack(this.activity);
                Audio154543.clearFirstLoad(this.activity);
            }
        }

        Audio154543.refreshIcons(this.activity);
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.serviceConnected = false;
    }
}
