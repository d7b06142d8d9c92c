/*
 * Updates the player controls of an Audio154604 screen from audio service broadcasts, reading and
 * writing the activity's package-level fields directly. Every broadcast is dropped unless the
 * service is playing the activity's own playlist. State changes drive the play/pause buttons, seek
 * bar, time text and the progress animator, and then redraw the list rows. Position changes move
 * the seek bar, and text changes and errors set the track title.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/********************************/
/*** Audio service broadcasts ***/
/********************************/

public class Audio154604$AudioServiceReceiver extends BroadcastReceiver {

    private final Audio154604 activity;

    public Audio154604$AudioServiceReceiver(Audio154604 activity) {
        this.activity = activity;
    }
	
	@Override
	public void onReceive( Context context, Intent intent ) {
		String action = intent.getAction();
		// A service busy with another playlist must not repaint this screen's controls, so nothing
		// below runs in that case.
		if ( activity.isPlayingThisPlaylist()) {
			if ( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED".equals( action )) {
				String s = intent.getStringExtra( "com.obtarel.top.chaabi_alger.chaabialger.extra.STATE" );					
				intent.getIntExtra( 
						"com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 
						0 
					);
				
				// The STATE extra must be the exact name of a PlaybackState constant; a missing or
				// unknown name makes valueOf throw.
				PlaybackState playbackState = PlaybackState.valueOf( s );
				switch ( playbackState ) {
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons( true );
						// Stops the animator that the Paused case starts and makes the current
						// time visible again.
						if ( activity.progressAnimator != null && activity.currentTimeView != null ) {
							activity.progressAnimator.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons( false );
						if ( activity.progressAnimator != null ) {
							activity.progressAnimator.start();
						}
						break;
					case Preparing:
						if ( activity.audioService != null ) {
							activity.setTrackTitle( activity.audioService.getNowPlayingText() );
						}
						activity.updatePlayPauseButtons( true );
						if ( activity.progressAnimator != null && activity.currentTimeView != null ) {
							activity.progressAnimator.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTime( "0:00" );
						break;
					case Stopped:
						// seekBar can be null here because onStop and other paths clear it, so it
						// is looked up again before being reset to 0.
						if ( activity.seekBar == null ) {
							activity.seekBar = (SeekBar) activity.findViewById( R.id.seekbar);
						}
						if ( activity.seekBar != null ) {
							activity.seekBar.setProgress( 0 );
						}
						activity.setCurrentTime( "0:00" );
						activity.updatePlayPauseButtons( false );
						if ( activity.progressAnimator != null && activity.currentTimeView != null ) {
							activity.progressAnimator.stop();
							activity.currentTimeView.setVisibility( View.VISIBLE );
						}
						// Blanks the title on stop unless it already shows the no_track
						// placeholder, so the placeholder survives a stop.
						if ( 
							activity.statusText != null && 
							!activity.statusText.equals( activity.getString( R.string.no_track ) ) 
						) {
							activity.setTrackTitle( "" );
						}
						break;
				}
				// A state change can alter how rows are drawn, so the adapter is told to redraw
				// them.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if ( adapter != null ) {
					adapter.notifyDataSetChanged();
				}
			} 
			else if ( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED".equals( action )) {
				if ( activity.seekBar != null ) {
					// SEEK_POSITION (default 0) sets the seek bar progress and, through
					// TimeFormat, the current time text.
					int pos = 
						intent.getIntExtra( 
								"com.obtarel.top.chaabi_alger.chaabialger.extra.SEEK_POSITION", 
								0
							);
					activity.seekBar.setProgress( pos );
					activity.setCurrentTime( TimeFormat.format( pos ));
				} 
			}
			else if ( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED".equals( action )) {
				String s = intent.getStringExtra( "com.obtarel.top.chaabi_alger.chaabialger.extra.NOW_PLAYING_TEXT" );
				// Missing or empty text becomes the no_track placeholder. Otherwise a stopped
				// service blanks the title, as the Stopped case does, unless the placeholder is
				// already showing.
				if ( s == null || s.length() == 0 ) {
					s = activity.getString( R.string.no_track );
				}
				else if ( 
						activity.audioService != null && 
						activity.audioService.getState() == PlaybackState.Stopped &&
						activity.statusText != null &&
						!activity.statusText.equals( activity.getString( R.string.no_track ) ) 
				) {
					s = "";
				}
				activity.setTrackTitle( s );
			}
			else if ( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED".equals( action )) {
				// Nothing to do for a track change.
			}
			else if ( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR".equals( action )) {
				String s = intent.getStringExtra( "com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE" );
				// Only a present message replaces the title; an ERROR broadcast without one leaves
				// the title as it is.
				if ( s != null ) {
					activity.setTrackTitle( s );
				}
			}
		}
	}
	
}
