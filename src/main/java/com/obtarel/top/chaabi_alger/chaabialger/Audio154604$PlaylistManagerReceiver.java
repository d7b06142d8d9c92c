/*
 * Applies the results of the playlist manager service to an Audio154604 screen. A loaded or
 * expanded broadcast takes the playlist from the manager's static, reapplies the stored repeat and
 * shuffle modes, and hands the playlist to the audio service. It then refreshes the list and the
 * mode icons. When a load finds nothing, the receiver starts an expansion, and a successful
 * expansion or an expansion error hides the progress indicator. Only the LOADED path saves the
 * playlist again and restarts the animator for a paused service.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/********************************/
/*** Playlist loaded           ***/
/********************************/

public class Audio154604$PlaylistManagerReceiver extends BroadcastReceiver {

    private final Audio154604 activity;

    public Audio154604$PlaylistManagerReceiver(Audio154604 activity) {
        this.activity = activity;
    }

    @Override
	public void onReceive( Context context, Intent intent ) {
		boolean isPlaying;
		RepeatMode repeatMode;
		PlayOrder shuffleMode;
		Playlist newPlaylist;
		
		String action = intent.getAction();
		if ( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_LOADED".equals( action )) {
			// Evaluated before activity.playlist is replaced, so the comparison uses the old
			// playlist. It is also true when the service has no playlist yet.
			isPlaying = activity.audioService != null
					&& ( activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSameAs( activity.playlist ));
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getPlaylistMode();
			// The manager hands over its result through a static; a null result leaves the current
			// playlist and the UI untouched.
			newPlaylist = Audio154604_PlaylistManager.getPlaylist();
			if ( newPlaylist != null ) {
				activity.playlist = newPlaylist;
				// The modes come from preferences, not from the loaded file, so the user's choices
				// survive a reload.
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlayOrder( shuffleMode );
				activity.syncServicePlaylist( activity.playlist );
				activity.updateList( activity.getListView());
				activity.updateShuffleIcon( activity.getPlaylistMode());
				activity.updateRepeatIcon( activity.getRepeatMode());
				activity.savePlaylist();
				if ( isPlaying ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.syncPlaylist();
				}
				activity.updateSeekBar();
				if ( activity.audioService != null && activity.isPlayingThisPlaylist() ) {
					if ( activity.audioService.getState() == PlaybackState.Paused ) {
						if ( activity.progressAnimator != null ) {
							activity.progressAnimator.start();
						}
					}
				}
			}
		}
		else if ( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals( action )) {
			// A load that produced no playlist falls back to expansion, which later ends in
			// PLAYLIST_EXPANDED or ERROR here.
			activity.expandPlaylist();
		}
		else if ( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals( action )) {
			isPlaying = activity.audioService != null
					&& ( activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSameAs( activity.playlist ));
			repeatMode = activity.getRepeatMode();
			shuffleMode = activity.getPlaylistMode();
			newPlaylist = Audio154604_PlaylistManager.getPlaylist();
			if ( newPlaylist != null ) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode( repeatMode );
				activity.playlist.setPlayOrder( shuffleMode );
				activity.syncServicePlaylist( activity.playlist );
				activity.updateList( activity.getListView());
				activity.updateShuffleIcon( activity.getPlaylistMode());
				activity.updateRepeatIcon( activity.getRepeatMode());
				if ( isPlaying ) {
					activity.audioService.setPlaylist( activity.playlist );
					activity.audioService.syncPlaylist();
				}
			}			
			// Runs even when no playlist came back, so the indicator that expandPlaylist showed is
			// cleared in either case.
			activity.hideProgressAction();
		}
		else if ( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_SAVED".equals( action )) {
		}
		else if ( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.ERROR".equals( action )) {
			String status = intent.getStringExtra( "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS" );
			if ( status != null ) {
				// STATUS must name a PlaylistStatus constant or valueOf throws. Only
				// ERROR_EXPANDING has an effect, which is to clear the progress indicator.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf( status );
				switch ( playlistStatus ) {
					case ERROR_EXPANDING:
						activity.hideProgressAction();
						break;
					default:
						break;
				}
			}
		}
	}
}
