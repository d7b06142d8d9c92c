/*
 * Applies the playlist manager service's broadcasts to the activity. A loaded or expanded playlist
 * replaces the activity's playlist and takes the stored repeat mode and play order. It is then
 * handed to the player service through attachPlaylist and shown in the list. A not-loaded result
 * calls expandPlaylist(). The expanded result, and an error with status ERROR_EXPANDING, hide the
 * refresh spinner. The new playlist is read from Audio154543_PlaylistManager's current playlist,
 * not from the intent.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154543$PlaylistManagerReceiver extends BroadcastReceiver {
	final Audio154543 activity;

	public Audio154543$PlaylistManagerReceiver(Audio154543 audio) {
		super();
		activity = audio;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

        if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before activity.playlist is replaced, so it compares the service's playlist
            // with the activity's old one. Because && binds tighter than ||, the result is false
            // when there is no service, or when the service holds a playlist that is not the same.
            // It is true when the service holds the same playlist or none. Example: the service
            // and the activity both had playlist A, so the result is true and the service is
            // pointed at the new copy below.
            boolean playlistWasLoaded = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null &&
        			!activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                playlistWasLoaded = false;
			}

			// Read from shared preferences before the swap, so the loaded playlist gets the user's
			// stored modes in place of whatever it carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

			Playlist pl = Audio154543_PlaylistManager.getCurrentPlaylist();
			// When the manager holds no playlist, this broadcast leaves the activity unchanged.
			if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio154543.attachPlaylist(activity, activity.playlist);
                Audio154543.refreshList(activity, activity.getListView());

                Audio154543.refreshIcons(activity);
                // Only this branch saves right away. The expanded branch has SAVE_AFTER_EXPANDING,
                // which expandPlaylist() sends with its request.
                activity.savePlaylist();

                // A true flag means audioService was non-null at the check above.
                if (playlistWasLoaded) {
					// Point the service at the loaded playlist.
					activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
				}

                activity.updateSeekBar();
                // A paused service on this playlist gets its loading indicator restarted, the same
                // way the Paused state broadcast does.
                if (activity.audioService != null && activity.isPlayingThisPlaylist() && activity.audioService.getState() == PlaybackState.Paused) {
					Audio154543.resetLoading(activity);
				}
            }
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

            // No saved playlist could be used, so the playlist is rebuilt from the resource
            // arrays. The rebuild reports back as PLAYLIST_EXPANDED or ERROR.
            activity.expandPlaylist();
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistWasLoaded = true;
            if (activity.audioService == null || activity.audioService.getPlaylist() != null &&
        			!activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
                playlistWasLoaded = false;
			}

			RepeatMode repeatMode = activity.getRepeatMode();
			PlayOrder playlistMode = activity.getPlaylistMode();

            Playlist pl = Audio154543_PlaylistManager.getCurrentPlaylist();
            if (pl != null) {
                activity.playlist = pl;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlayOrder(playlistMode);

                Audio154543.attachPlaylist(activity, activity.playlist);
                Audio154543.refreshList(activity, activity.getListView());

                Audio154543.refreshIcons(activity);

                if (playlistWasLoaded) {
					// Point the service at the expanded playlist.
					activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
				}
            }

            // Runs even when the manager has no playlist, so the spinner does not stay up after an
            // expansion result.
            activity.hideRefreshProgress();
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            // Nothing to do once the playlist is saved.
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                // valueOf throws on a name that is not a PlaylistStatus constant. Of all the
                // statuses, only ERROR_EXPANDING has a visible effect.
                PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusName);

                switch (playlistStatus) {
                    case ERROR_EXPANDING: {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
	}
}
