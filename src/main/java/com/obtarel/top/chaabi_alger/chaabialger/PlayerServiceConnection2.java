/*
 * On binding to the player service, stores it, marks the activity bound, refreshes the seek bar
 * and starts the progress animator if the player is paused. It then reconciles the playlists: an
 * equal, non-empty service playlist replaces the activity's own instance, and an empty or missing
 * one receives the activity's playlist. Both paths sync it and turn off autoplay. A different
 * non-empty service playlist is left as it is. Disconnecting only clears the bound flag.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Player service connection2 for audio service
final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio154604 activity;

    PlayerServiceConnection2(Audio154604 owner) {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        activity.bound=true;
        activity.updateSeekBar();
        if (activity.audioService.getState() == PlaybackState.Paused)
            activity.progressAnimator.start();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    // Adopting the service's instance, for the adapter too, makes the screen and
                    // the player share one object.
                    activity.playlist = servicePlaylist;
                    activity.audioService.syncPlaylist();
                    activity.audioService.setAutoPlay(false);
                    PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                    if (adapter != null)
                        adapter.setPlaylist(servicePlaylist);
                }
            } else {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();

                activity.audioService.setAutoPlay(false);
            }
            // This runs after the playlist choice, so the first list update shows whichever
            // playlist was kept.
            if (activity.initialLoad) {
                activity.updateList(activity.getListView());
            }
        }
        // The icons are refreshed even when the activity has no playlist.
        activity.updateShuffleIcon(activity.getPlaylistMode());
        activity.updateRepeatIcon(activity.getRepeatMode());
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.bound = false;
    }
}
