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
        activity.serviceBound = true; activity.updateSeekBar();
        // A service found paused starts the blinking progress as soon as the connection is made.
        if (activity.audioService.getState() == PlaybackState.Paused && activity.progressController != null) { activity.progressController.start(); }
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // An empty or absent service playlist is replaced by this activity's playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                activity.audioService.setPlaylist(activity.playlist); activity.audioService.syncPlaylist(); activity.audioService.setAutoPlay(false); }
            else if (activity.playlist.isSameAs(servicePlaylist)) {
                // On a match, the activity adopts the service's instance, and the adapter is
                // switched to it so all three share one object.
                activity.playlist = servicePlaylist; activity.audioService.syncPlaylist();
                activity.audioService.setAutoPlay(false);
                PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter(); if (adapter != null) { adapter.setPlaylist(servicePlaylist); } }
            // A differing non-empty service playlist is left untouched, and the activity keeps its
            // own.
            // The list's selection and scroll are restored, with the first launch's autoplay.
            if (activity.initialLoad) { activity.restoreListState(activity.getListView());
            }
        }
        // Runs even when the activity has no playlist.
        activity.updateShuffleIndicator(activity.getPlayOrder()); activity.updateRepeatIndicator(activity.getRepeatMode());
    }
    @Override public final void onServiceDisconnected(ComponentName className) { activity.serviceBound = false; }
}
