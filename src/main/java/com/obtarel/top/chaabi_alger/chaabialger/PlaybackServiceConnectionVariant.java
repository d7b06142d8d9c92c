/*
 * Connects an Audio154602 screen to the audio service. On connect it stores the service, refreshes
 * the seek bar, starts progressController when playback is paused and reconciles the screen's and
 * the service's playlists. It then refreshes the list on an initial load and sets the shuffle and
 * repeat indicators from the screen's play order and repeat mode. On disconnect only bound is
 * cleared, and audioService stays set.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionVariant implements ServiceConnection {
    final Audio154602 screen;

    PlaybackServiceConnectionVariant(Audio154602 audio)
    {
        screen = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        // The casts require a ServiceBinder whose service is an AudioService; any other binder
        // throws ClassCastException.
        screen.audioService = ((AudioService)((ServiceBinder)binder).getService());
        screen.bound = true;
        screen.updateSeekBar();
        if (screen.audioService.getState() == PlaybackState.Paused)
            screen.progressController.start();
        if ((screen.playlist != null) && (screen.audioService != null))
        {
            Playlist servicePlaylist = screen.audioService.getPlaylist();
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0))
            {
                // The service has nothing loaded yet, so hand it this screen's playlist
                screen.audioService.setPlaylist(screen.playlist);
                screen.audioService.syncPlaylist();
                // Autoplay is turned off in both branches that touch the service's playlist.
                screen.audioService.setAutoPlay(false);
            }
            else if (screen.playlist.isSameAs(servicePlaylist))
            {
                // For the same playlist, the screen and its adapter take the service's instance,
                // so they share one object. A different non-empty service playlist is left
                // unchanged.
                screen.playlist = servicePlaylist;
                screen.audioService.syncPlaylist();
                screen.audioService.setAutoPlay(false);

                PlaylistAdapter adapter = (PlaylistAdapter)screen.getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(servicePlaylist);
            }
            if (screen.initialLoad)
            {
                screen.refreshList(screen.getListView());
            }
        }
        screen.updateShuffleIndicator(screen.getPlayOrder());
        screen.updateRepeatIndicator(screen.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        screen.bound = false;
    }
}
