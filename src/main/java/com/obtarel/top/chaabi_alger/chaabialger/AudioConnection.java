/*
 * Runs when the screen binds AudioService. It stores the service on the screen and redraws the
 * seek bar, and with a paused player it starts the progress indicator. It then decides which
 * Playlist object both sides share. An empty player takes the screen's list, and a player holding
 * the same list makes the screen adopt the player's copy. Last, it refreshes the shuffle and
 * repeat indicators.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The screen's connection to the player: hands it the playlist, or adopts the copy it already plays. */
final class AudioConnection implements ServiceConnection {
    final Audio154568 activity;

    AudioConnection(Audio154568 audio) {
        this.activity = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is assumed to be the service's own ServiceBinder; any other binder would fail
        // this cast.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.audioServiceBound = true;
        this.activity.updateSeekBar();
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressIndicator.start();
        }
        if (this.activity.playlist != null) {
            Playlist servicePlaylist = this.activity.audioService.getPlaylist();
            // A player with no list, or an empty one, is handed the screen's playlist and synced
            // to it.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
            } else if (this.activity.playlist.isSameAs(servicePlaylist)) {
                this.activity.playlist = servicePlaylist;
                this.activity.audioService.syncPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(servicePlaylist);
                }
            }
            // Runs on every connection that has a playlist, whichever branch ran above.
            if (this.activity.firstLoad) {
                this.activity.setupListAdapter(this.activity.getListView());
            }
        }
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps the last reference.
        this.activity.audioServiceBound = false;
    }
}
