package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Audio154553 to the audio service and syncs its playlist with the service's. */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio154553 activity;
    PlaybackServiceConnection(Audio154553 a) { activity = a; }
    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true; activity.updateControls(); Audio154553.refreshPlaybackUi();
        // A service found paused is resumed as soon as the connection is made.
        if (activity.audioService.getState() == PlaybackState.Paused) { Audio154553.resumePlayback(activity); }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by this activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist); activity.audioService.preparePlaylist(); activity.audioService.setActivePlaylist(Audio154553.getCurrentPlaylist()); }
            else if (activity.playlist.matches(servicePlaylist)) {
                // On a match, the activity adopts the service's instance, and the adapter is
                // switched to it so all three share one object.
                activity.playlist = servicePlaylist; activity.audioService.preparePlaylist();
                activity.audioService.setActivePlaylist(Audio154553.getCurrentPlaylist()); Audio154553.getCurrentPlaylist();
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter(); if (adapter != null) { adapter.setPlaylist(servicePlaylist); } }
            // A differing non-empty service playlist is left untouched, and the activity keeps its
            // own.
            Audio154553.getCurrentPlaylist();
            // Selection is restored before scroll.
            if (activity.restoreOnConnect) { Audio154553.restoreSelection(activity);
                Audio154553.restoreScroll(activity);
            }
        }
        // Runs even when the activity has no playlist.
        Audio154553.restoreState(activity);
    }
    @Override public final void onServiceDisconnected(ComponentName className) { activity.serviceBound = false; }
}
