/*
 * Connects the Audio154551 activity to the playback service. On connect it stores the service,
 * refreshes playback and starts the time blinking if the player is paused. It then reconciles
 * playlists: it adopts the service's matching non-empty playlist, or hands over the activity's own
 * when the service has none, syncing and turning off autoplay in both cases. Modes are refreshed
 * at the end of every connect, and a disconnect only clears bound.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnectionAlt implements ServiceConnection {
    final Audio154551 activity;

    PlayerServiceConnectionAlt(Audio154551 audio) {
        super();
        this.activity = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioService = ((AudioService)(((ServiceBinder)binder).getService()));
        this.activity.bound = true;
        this.activity.refreshPlayback();
        if(this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startBlinkingTime();
        }

        if(this.activity.m_playlist != null && this.activity.audioService != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            if(servicePlaylist != null && servicePlaylist.size() != 0) {
                // A different non-empty playlist in the service is left untouched, and nothing is
                // synced.
                if(this.activity.m_playlist.isSameAs(servicePlaylist)) {
                    this.activity.m_playlist = servicePlaylist;
                    this.activity.audioService.syncPlaylist();
                    this.activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                    if(adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            else {
                this.activity.audioService.setPlaylist(this.activity.m_playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(false);
            }

            // This callback leaves m_firstLaunch set, so each connect while it is true rebuilds
            // the list adapter.
            if(this.activity.m_firstLaunch) {
                this.activity.updateListAdapter(this.activity.getListView());
            }
        }

        this.activity.refreshModes();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.bound = false;
    }
}
