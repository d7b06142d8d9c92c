/*
 * Shows one fixed playlist as a list and controls a separately bound audio service through start
 * intents that carry play, pause, stop, next and previous actions and a track index. onStart binds
 * the audio and cache services and registers four receivers. onStop undoes the bindings and
 * receivers and saves an expandable playlist. Loading and expansion go to
 * Audio154604_PlaylistManager as start intents, and the results come back as broadcasts whose
 * receiver replaces playlist and syncs the service. Shuffle and repeat modes are persisted in
 * shared preferences, and the track info dialogs run metadata tasks whose results fill the info
 * fields.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/* ****************************************************************************
 *
 * Audio for playlist Audio154604
 *
 */

public class Audio154604 extends SherlockListActivity implements View.OnClickListener {

	/********************************/
	/*** Class variables          ***/
	/********************************/
	
	private PlayerType                   playerType = PlayerType.STREAM;
	/**
	 * Added to list row positions to turn them into playlist indices, both for list clicks and for
	 * context menu items.
	 */
	private int                          listOffset;
	private Audio154604$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio154604$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/** Set while a bind to the cache service is in flight or made; onStop() clears it. */
	private boolean cacheBindRequested;
	private Audio154604$AudioServiceReceiver    audioServiceReceiver;
	private Audio154604$SetRingtoneReceiver     setRingtoneReceiver;
	private Toast                        toast = null;
	AudioService                         audioService;
	/**
	 * Started by the receivers when playback pauses and stopped when it plays, prepares or stops.
	 */
	ProgressController                   progressAnimator = new ProgressController(new ToggleVisibilityTask(this));
	private ImageButton                  playButton;
	private ImageButton                  pauseButton;
	/**
	 * Cleared in onStop together with the cache unbind.
	 */
	boolean                              cacheBound;
	private TextView                     trackTitleView;
	private TextView                     totalTimeView;
	TextView                             currentTimeView;
	SeekBar                              seekBar;
	private ImageView                    backgroundImage;
	/**
	 * The playlist on screen. The playlist receiver replaces it as a whole, and isSameAs against
	 * the service's playlist decides whether the service is playing this screen.
	 */
	Playlist                             playlist;
	private boolean                      playlistExpandable;
	/**
	 * True only after a fresh create with no saved state. updateList clears it once both playlist
	 * and service exist, so an automatic start happens at most once per fresh create.
	 */
	boolean                              initialLoad;
	private View                         trackInfoView;
	AudioCacheService                    cacheService;
	CacheStore                           cacheStore;
	/**
	 * Holds the last text passed to setTrackTitle. Receivers compare it with the no_track string
	 * to keep that placeholder, and it is saved as StatusText across recreation.
	 */
	String                               statusText;
	private MenuItem                     refreshItem;
	/**
	 * Records a progress request made before the refresh menu item existed; onCreateOptionsMenu
	 * replays it.
	 */
	private boolean                      refreshPending;
	private int                          rotation = -1;
	private boolean                      retainingConfig;
	/**
	 * The running track info task. onDestroy cancels it and postTrackInfoPending clears it.
	 */
	TrackInfoTask                        infoTask;
	/**
	 * The item whose track info is being fetched. It is saved as GettingTrackInfo so that a
	 * recreated activity can start the lookup again.
	 */
	AudioItem                            pendingItem;
	/**
	 * Cancelled and cleared in onStop.
	 */
	BackgroundTask prefetchTask;
	boolean blinkVisible = false;
	int  themeIndex = -1;
	private boolean needRefreshAction;
	private Parcelable                   listState;
	String infoTitle;
	String infoAlbum;
	String infoArtist;
	String infoYear;
	String infoShoutcast;
	String infoDescription;
	boolean showingTrackInfo;
	/**
	 * onStop clears bound. playTrack binds only when bound is false, and onStart binds only when
	 * bound and bindRequested are both false.
	 */
	boolean bound = false;
	/**
	 * Set whenever bindService is called for the audio service. onStop unbinds only when it is
	 * set, and then clears it.
	 */
	private boolean bindRequested = false;
	private final Handler handler = new Handler();
	
	// Context menu and share menu options
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuItemEnabled = true;
	
	int trackInfoScrollY;
	
	private static boolean firstRun = true;
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
	
	/**
	 * Each connection object gets this activity. onStart and playTrack bind through the same
	 * serviceConnection, which is what lets onStop unbind it.
	 */
	private ServiceConnection serviceConnection   = new PlayerServiceConnection2(this);
	private ServiceConnection cacheConnection     = new CacheServiceConnection4(this);
	/**
	 * Posted on the seek bar one second after updateSeekBar whenever the service is playing.
	 */
	Runnable progressUpdater = new SeekProgressUpdater(this);

	/********************************/
	/*** Ringtone setting          ***/
	/********************************/
	
	private String typeName(final int type) {
		// Maps the three RingtoneManager types to their label strings. Any other type throws, so
		// callers must pass only these constants.
		final String result;
		switch ( type ) {
			case RingtoneManager.TYPE_RINGTONE: // ringtone
				result = getString( R.string.ringtone );
				break;
			case RingtoneManager.TYPE_NOTIFICATION: // notification sound
				result = getString( R.string.notification_sound );
				break;
			case RingtoneManager.TYPE_ALARM: // alarm sound
				result = getString( R.string.alarm_sound );
				break;
			default:
				throw new IllegalArgumentException( "Invalid type: " + type );
		}
		return result;
	}
	
	
	/**
	 * Runs its checks in order: external storage is mounted, a playlist exists, the index is
	 * valid, the item is not a live stream, and the device has phone support when a ringtone is
	 * requested. Each failure shows its own long toast. A request that passes starts
	 * SetRingtoneService with the item, the playlist folder and the tone type.
	 */
	private void setAsSound( final int pos, final int toneType ) {
		final String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals( state )) {
			if ( playlist != null ) {
				AudioItem item = null;
				if ( playlist.isValidIndex( pos )) {
					item = playlist.getItem( pos );
				}
				if ( item != null ) {
					if ( item.getSource().isLiveStream()) {
						Toast.makeText( 
								this, 
								getString( R.string.unable_to_set_live_stream, typeName( toneType )), 
								Toast.LENGTH_LONG 
							).show();
					}
					else {
						// hasPhoneService() is true for every phone type except PHONE_TYPE_NONE. So
						// only ringtone requests (type 1) on a device reporting no phone radio are
						// refused here.
						if ( !hasPhoneService() && ( toneType == RingtoneManager.TYPE_RINGTONE )) {
							Toast.makeText( this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG )
								.show();
						}
						else {
							Intent intent = new Intent( this, SetRingtoneService.class );
							intent.putExtra( "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_ITEM", item );		
							intent.putExtra( "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder() );
							intent.putExtra( "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_TYPE", toneType );				
							startService( intent );
						}
					}
				}
				else {
					Toast.makeText( this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG )
						.show();
				}
			}
			else {
				Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG ).show();
			}
		}
		else {
			Toast.makeText( 
					this, 
					this.getString( R.string.unable_to_set_no_external_storage, typeName( toneType )),
					Toast.LENGTH_LONG
				).show();
		}
	}

	/********************************/
	/*** Load playlist service     ***/
	/********************************/
	
	private void loadPlaylist( long maxAge ) {
		// Asks the playlist manager to load the saved playlist file, passing maxAge as
		// MAX_AGE_MILLISECS. The answer comes back to the playlist receiver as a PLAYLIST_LOADED
		// or PLAYLIST_NOT_LOADED broadcast.
		Intent intent = new Intent( 
				"com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.LOAD",
				null,
				this,
				Audio154604_PlaylistManager.class
			);
		intent.putExtra(
				"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", 
				"Audio154604_playlist.json"
			);
		intent.putExtra( 
				"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", 
				maxAge
			);
		startService( intent );
	}
	
	/********************************/
	/*** Play list handling        ***/
	/********************************/
	
	void updateList( final ListView list ) {
		// A null list makes the whole method a no-op, including the initialLoad handling.
		if ( list != null ) {
			// The first call installs a PlaylistAdapter. Later calls swap the playlist into the
			// existing adapter, which must therefore be a PlaylistAdapter.
			if ( getListAdapter() == null ) {
				setListAdapter( 
						new PlaylistAdapter(
								this,
								playlist,
								R.layout.audio_list_row_audio154604
						));
			}
			else {
				PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
				if ( adapter != null ) {
					adapter.setPlaylist( playlist );
				}
			}
			SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
			if ( prefs != null ) {
				// Restores the row and pixel offset that saveListPosition wrote; both default to
				// 0, the top of the list.
				int pos = prefs.getInt( "listIndex", 0 );
				int top = prefs.getInt( "listTop", 0 );
				getListView().setSelectionFromTop( pos, top );
			}
			// Runs only on the first load after a fresh create. If the service is idle, or
			// paused on a different playlist, playback restarts at track 0 of this one. If the
			// playlist or service is still missing, initialLoad stays set for a later call.
			if ( initialLoad && playlist != null && audioService != null ) {
    			boolean isSamePlaylist = playlist.isSameAs( audioService.getPlaylist());
    			if ( 
    					audioService.isIdle() ||
    					( audioService.isPaused() && !isSamePlaylist )
    			) {
    				playTrack( 0 );
    			}
    			initialLoad = false;
			}
		}
	}
	
	/**
	 * Hands the given playlist to the audio service, keeping the service's
	 * current track and player state when it plays the same playlist.
	 */
	void syncServicePlaylist( Playlist newPlaylist ) {
		if ( audioService != null && newPlaylist != null ) {
			Playlist previous = audioService.getPlaylist();
			if ( previous != null ) {
				Playlist.prepare();
				// A service playlist that differs from the screen's is replaced only when it
				// matches newPlaylist; otherwise the method returns and the service keeps its own
				// list. When the caller has already set playlist to newPlaylist, as the playlist
				// receiver does, both checks give the same answer. In that case the index matching
				// below runs only when playlist still holds an older value.
				if ( !previous.isSameAs( playlist )) {
					if ( !previous.isSameAs( newPlaylist )) {
						return;
					}
					// Keeps the service on its current track. If the old index is unset or no
					// longer points at the service's current item, that item is looked up in
					// newPlaylist first as an item and then by URI. Example: the old index is 3,
					// but the service plays item X, which sits at index 5 in newPlaylist, so
					// newPlaylist's current index becomes 5. If X is absent, the -1 fails
					// isValidIndex and the current index stays unchanged.
					int oldIndex = previous.getCurrentIndex();
					if (
					    oldIndex == -1 ||
					    !AudioItem.isSameItem( previous.getItem( oldIndex ), audioService.getCurrentItem() )
					) {
						AudioItem oldItem = audioService.getCurrentItem();
						if ( oldItem != null ) {
							oldIndex = newPlaylist.indexOf( oldItem );
							if ( oldIndex == -1 ) {
								oldIndex = newPlaylist.indexOfUri( oldItem.getUri() );
							}
						}
						else {
							oldIndex = -1;
						}
					}
					if ( newPlaylist.isValidIndex( oldIndex )) {
						newPlaylist.setCurrentIndex( oldIndex );
					}
				}
				// Copies the service's playback state whenever the service had a playlist, so the
				// new list reports the same state.
				newPlaylist.setPlayerState( audioService.getState());
			}
			// With no previous playlist, the new one is handed over without any index or state
			// adjustment.
			audioService.setPlaylist( newPlaylist );
			audioService.syncPlaylist();
		}
	}
	
	/********************************/
	/*** Track info methods        ***/
	/********************************/
	
	private String describeItem( AudioItem item ) {
		// Builds "title (artist, album, year)" and leaves out the empty parts. Example: title A,
		// no artist, album B, year 1990 gives "A (B, 1990)", and a title with no other metadata
		// stays bare. Without a title, the URI alone is used, or empty text if there is none. The
		// result always passes through the listening_to format string.
		String result;
		if ( item != null ) {
			String title = item.getTitle();
			if ( title != null && title.length() > 0 ) {
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getYear();
				boolean hasArtist = ( artist != null && artist.length() > 0 );
				boolean hasAlbum =  ( album != null && album.length() > 0 );
				boolean hasYear =  ( year != null && year.length() > 0 );
				if ( hasArtist || hasAlbum || hasYear ) {
					result = title + " (";
					if ( hasArtist ) {						
						result += artist;
						if ( hasAlbum ) {
							result += ( ", " + album );
						}
						if ( hasYear ) {
							result += ( ", " + year );
						}
					}
					else if ( hasAlbum ) {
						result += album;
						if ( hasYear ) {
							result += ( ", " + year );
						}
					}
					else if ( hasYear ) {
						result += year;
					}
					result += ")";
				}
				else {
					result = title;
				}
				// The title is non-empty on this path, so a space always separates it from the
				// appended URI.
				if ( item.shouldShareUri()) {
					if ( result.length() > 0 ) {
						result = result + " ";
					} 
					result += item.getUri();
				}
			}
			else {
				String name = item.getUri();
				if ( name != null && name.length() > 0 ) {
					result = item.getUri();
				}
				else {
					result = "";
				}
			}
		}
		else {
			result = ""; 
		}
		
		result = getString( R.string.listening_to, result );
		
		return result;
	}
	
	void postTrackInfo( AudioItem item, LoadedTrack loadedTrack ) {
		// A missing or empty loaded track keeps only the item title and clears the stream block.
		// Otherwise the song title goes below the item title after a blank line. The stream block
		// then lists, one per line, the status (online when getStatus is nonzero), current and
		// unique listeners, peak listeners, max listeners and bitrate.
		if ( loadedTrack == null || loadedTrack == LoadedTrack.empty()) {
			infoTitle = item.getTitle();
			infoShoutcast = "";
		}
		else { 
		    String lineSeparator = System.getProperty( "line.separator" );
			String description = loadedTrack.getSongTitle();
			if ( description.length() > 0 ) {
				infoTitle = item.getTitle() + lineSeparator + lineSeparator + description;
			} 
			else {
				infoTitle = item.getTitle();
			}
			
	    	StringBuilder sb = new StringBuilder();
	    	sb.append( 
	    			(loadedTrack.getStatus() != 0
	    					? getString( R.string.metadata_status_online )
	    					: getString( R.string.metadata_status_offline )
	    			)
	    		);
	    	sb.append( lineSeparator );
	    	sb.append( 
	    			getString( 
	    					R.string.metadata_current_listeners, 
	    					loadedTrack.getCurrentListeners(), 
	    					loadedTrack.getUniqueListeners()
	    				)
	    		);
	    	sb.append( lineSeparator );
	    	sb.append( 
	    			getString( 
	    					R.string.metadata_peak_listeners, 
	    					loadedTrack.getPeakListeners()
	    				)
	    		);
	    	sb.append( lineSeparator );
	    	sb.append( 
	    			getString( 
	    					R.string.metadata_max_listeners, 
	    					loadedTrack.getMaxListeners()
	    				)
	    		);
	    	sb.append( lineSeparator );
	    	sb.append( 
	    			getString( 
	    					R.string.metadata_bitrate, 
	    					loadedTrack.getBitrate()
	    				)
	    		);
			infoShoutcast = sb.toString();	
		}

		// Album, artist and year are blanked for every item, so onPrepareDialog hides those
		// sections. Only the title, the stream block and the description can show.
		infoAlbum  = "";
		infoArtist = "";
		infoYear   = "";
		infoDescription = item.getDescription();	
	}
	
	void postTrackInfoPending( AudioItem item, LoadedTrack loadedTrack ) {
		// Clearing the task and the pending item first means onSaveInstanceState no longer saves a
		// lookup to resume. Applying the result is then deferred to the handler created with the
		// activity.
		infoTask = null;
		pendingItem = null;
		
		if ( handler != null ) {
			handler.post( new DelayedTrackLoad( this, item, loadedTrack ));
		}
	}
	
	/**
	 * differsFromLast compares new URIs against this value, and it is saved and restored as
	 * LastBad7Html.
	 */
	volatile String lastHtml;

	/********************************/
	/*** Play mode + repeat mode   ***/
	/********************************/
	
	void updateShuffleIcon( PlayOrder playMode ) {
		ImageView shuffleIndicatorView = (ImageView) findViewById( R.id.indicator_shuffle );
		if ( shuffleIndicatorView != null ) {
			switch ( playMode ) { 
				case SEQUENTIAL:
					shuffleIndicatorView.setImageDrawable( 
							getResources().getDrawable( R.drawable.ic_indicator_shuffle_off )
						);
					break;
				case SHUFFLE:
					shuffleIndicatorView.setImageDrawable( 
							getResources().getDrawable( R.drawable.ic_indicator_shuffle_on )
						);
					break;
				default:
					shuffleIndicatorView.setImageDrawable( 
							getResources().getDrawable( R.drawable.ic_indicator_shuffle_off )
						);
					break;
			}
		}
	}

	/**
	 * Applies the order to the screen's playlist, shuffling it for SHUFFLE. The service's playlist
	 * is shuffled only when the screen has no playlist or hasSameOrder reports a different order.
	 * The mode is stored as PLAYLIST_MODE in the AudioActivity preferences that getPlaylistMode
	 * reads, and only a non-empty message is toasted.
	 */
	private void setPlaylistMode( PlayOrder playMode, String message ) {
		AudioService service = null;
		if ( playlist != null ) {
			playlist.setPlayOrder( playMode );
			if ( playMode == PlayOrder.SHUFFLE ) {
				playlist.shuffle();
			}
		}
		if ( audioService != null ) {
			service = audioService;
		}
		if ( service != null ) {
			Playlist audioServicePlaylist = service.getPlaylist();
			if ( audioServicePlaylist != null ) {
				audioServicePlaylist.setPlayOrder( playMode );
				if ( 
					playMode == PlayOrder.SHUFFLE && 
					( playlist == null || !audioServicePlaylist.hasSameOrder( playlist ))
				) {
					audioServicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIcon( playMode );
		SharedPreferences prefs = 
			getSharedPreferences( 
					"com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", 
					Context.MODE_PRIVATE 
				);
		if ( prefs != null ) {
			SharedPreferences.Editor ed = prefs.edit();
			if ( ed != null ) {
				ed.putString( "PLAYLIST_MODE", playMode.name());
				ed.commit();
			}
		}
		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}
	
	void updateRepeatIcon( RepeatMode repeat ) {
		ImageView repeatIndicatorView = (ImageView) findViewById( R.id.indicator_repeat );
		if ( repeatIndicatorView != null ) {
			switch ( repeat ) {
				case OFF:
					repeatIndicatorView.setImageDrawable( 
							getResources().getDrawable( R.drawable.ic_indicator_repeat_off )
						);
					break;
				case ONE_TRACK:
					repeatIndicatorView.setImageDrawable( 
							getResources().getDrawable( R.drawable.ic_indicator_repeat_one )
						);
					break;
				case ALL_TRACKS:
					repeatIndicatorView.setImageDrawable( 
							getResources().getDrawable( R.drawable.ic_indicator_repeat_all )
						);
					break;
				default:
					repeatIndicatorView.setImageDrawable( 
							getResources().getDrawable( R.drawable.ic_indicator_repeat_off )
						);
					break;
			}
		}
	}
	
	/**
	 * Sets the mode on whichever of the service and the screen's playlist exist, updates the icon,
	 * and persists REPEAT_MODE for getRepeatMode. Only a non-empty message is toasted.
	 */
	private void setRepeatMode( RepeatMode repeatMode, String message ) {
		if ( audioService != null ) {
			audioService.setRepeatMode( repeatMode );
		}
		if ( playlist != null ) {
			playlist.setRepeatMode( repeatMode );
		}
		updateRepeatIcon( repeatMode );
		SharedPreferences prefs = 
			getSharedPreferences( 
					"com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", 
					Context.MODE_PRIVATE 
				);
		if ( prefs != null ) {
			SharedPreferences.Editor ed = prefs.edit();
			if ( ed != null ) {
				ed.putString( "REPEAT_MODE", repeatMode.name());
				ed.commit();
			}
		}
		if ( message != null && message.length() > 0 ) {
			showToast( message );
		}
	}
	
	/********************************/
	/*** UI updating               ***/
	/********************************/
	
	void updatePlayPauseButtons( boolean forPlay ) {
		// The pause button shows only when the caller asks for the playing state and the service
		// is on this playlist; otherwise the play button shows. Once both buttons are found,
		// exactly one of them is visible, and missing buttons are looked up lazily.
		boolean playing = forPlay && isPlayingThisPlaylist();
		if ( playButton == null ) {
			playButton  = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) { 
			if ( playing ) {
				playButton.setVisibility( View.GONE );
			}
			else {
				playButton.setVisibility( View.VISIBLE );
			}
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			if ( playing ) {
				pauseButton.setVisibility( View.VISIBLE );
			}
			else {
				pauseButton.setVisibility( View.GONE );
			}
		}		
	}

	/********************************/
	/*** Miscellaneous             ***/
	/********************************/

	boolean isCached( String uri ) {
		// A URI counts as cached when the bound cache service maps it to a path that exists on
		// disk. Without a bound service, every URI reads as not cached.
		return cacheService != null
				&& uri != null
				&& uri.length() > 0
				&& new File( cacheService.getPath( uri )).exists();
	}

	/**
	 * Null never differs. Any other string differs unless it equals lastHtml, and onPrepareDialog
	 * uses that to skip a live-stream lookup for the same URI.
	 */
	boolean differsFromLast( String newHtml ) {		
		boolean result;
		if ( newHtml != null ) {
			if ( newHtml.equals( lastHtml )) {
				result = false;
			}
			else {
				result = true;
			}
		}
		else {
			result = false;
		}
		return result;
	}

	void playTrack( int pos ) {
		// Moves the playlist cursor first. Playback starts only if the adapter has an item at pos
		// and the service is connected; otherwise only the cursor moves. The list adapter must
		// already be set, or getItem fails.
		if ( playlist != null ) {
			playlist.setCurrentIndex( pos );
		}
		
		AudioItem item = ( AudioItem )getListAdapter().getItem( pos );
		if ( item != null && audioService != null ) {
			audioService.setPlaylist( playlist );
			audioService.syncPlaylist();
			audioService.setAutoPlay( false );
			Intent serviceIntent = 
				new Intent( 
						audioService.getPlayAction(), 
						null, 
						this, 
						audioService.getClass()
					);
			serviceIntent.putExtra( "com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", pos );
			startService( serviceIntent );
			// Makes setTrackTitle look the title view up again on its next call.
			trackTitleView = null;
			// The play intent also serves as the bind intent. Binding happens only when not yet
			// bound; otherwise the seek bar is refreshed at once.
			if ( !bound ) {
				bindRequested = true;
				bindService( 
						serviceIntent, 
						serviceConnection, 
						Context.BIND_AUTO_CREATE 
					);
			} 
			else {
				updateSeekBar();
			}
		}
	}
	
	private void showToast( String title ) {
		// A single Toast is created once and reused for every later message.
		if ( title != null && title.length() > 0 ) {
			if ( toast == null ) {
				toast = Toast.makeText( this, "", Toast.LENGTH_SHORT );
			}
			if ( toast != null ) {
				toast.setText( title );
				toast.show();
			}
		}
	}	
	
	private void setTotalTime( String totalTime ) {
		if ( totalTimeView == null ) {
			totalTimeView = (TextView) findViewById( R.id.time_total );
		}
		if ( totalTimeView != null ) {
			totalTimeView.setText( totalTime );
		}
	}
	
	final void setCurrentTime( String currentTime ) {
		if ( currentTimeView == null ) {
			currentTimeView = (TextView) findViewById( R.id.time_current );
		}
		if ( currentTimeView != null ) {
			currentTimeView.setText( currentTime );
		}
	}

	/********************************/
	/*** Expand playlist service   ***/
	/********************************/
	
	final void expandPlaylist() {
		// Registers with the manager, through its static setter, a playlist built without tracks
		// but with the same name and the stored modes. It then asks the manager to fill it from
		// the four resource arrays and save it to the JSON file that loadPlaylist reads. The
		// playlist receiver hides the progress indicator shown here. If the builder returns null,
		// a toast appears and the list is redrawn with the current playlist.
		Intent intent = 
				new Intent( 
						"com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.EXPAND",
						null,
						this.getApplicationContext(),
						Audio154604_PlaylistManager.class
					);
		Playlist expandedPlaylist = 
			new PlaylistBuilder( this )
				.setName( "Audio154604/playlist_623324_598190_154604" )
				.setLoadMode( PlaylistLoadMode.AUTOMATIC )
				.setPlayOrder( getPlaylistMode())
				.setRepeatMode( getRepeatMode())
				.setOwnerClass( this.getClass().getName())
		 		.build();
		if ( expandedPlaylist != null ) {
			Audio154604_PlaylistManager.setPlaylist( expandedPlaylist );
			intent.putExtra( 
					"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", 
					R.array.Audio154604_track_files
				);
			intent.putExtra( 
					"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", 
					R.array.Audio154604_track_titles
				);
			intent.putExtra( 
					"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
					R.array.Audio154604_track_descriptions
				);
			intent.putExtra( 
					"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
					R.array.Audio154604_track_types
				);
			intent.putExtra( 
					"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", 
					"Audio154604_playlist.json"
				);
			intent.putExtra( 
					"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", 
					true 
				);
			startService( intent );
			showProgressAction();
		}
		else {
			Toast.makeText( 
					this, 
					R.string.unable_to_expand_playlist, 
					Toast.LENGTH_LONG 
				).show();
			updateList( getListView());
		}
	}
	
	/********************************/
	/*** Share and title methods   ***/
	/********************************/

	final void setTrackTitle( String t ) {
		// statusText is updated even when the view is missing, so the receivers always compare
		// against the latest text.
		statusText = t;
		if ( trackTitleView == null ) {
			trackTitleView = (TextView) findViewById( R.id.track_title );
		}
		if ( trackTitleView != null ) {
			trackTitleView.setText( t );
		}
	}
	
	final RepeatMode getRepeatMode() {
		// Reads REPEAT_MODE with OFF as the default, and a stored name that matches no constant
		// makes valueOf throw. The playlist, service and OFF fallbacks are reached only when no
		// preferences object is returned.
		RepeatMode result = null;
		SharedPreferences prefs = getSharedPreferences( "com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", Context.MODE_PRIVATE );
		if ( prefs != null ) {
			String s = prefs.getString( "REPEAT_MODE", RepeatMode.OFF.name());
			result = RepeatMode.valueOf( s );
		}
		if ( result == null ) {
			if ( playlist != null ) {
				result = playlist.getRepeatMode();
			}
			else if ( audioService != null ) {
				result = audioService.getRepeatMode();
			}
			else {
				result = RepeatMode.OFF;
			}
		}
		return result;		
	}
	
	final PlayOrder getPlaylistMode() {
		// Follows the same scheme as getRepeatMode, using PLAYLIST_MODE with SEQUENTIAL as the
		// default.
		PlayOrder result = null;
		SharedPreferences prefs = 
			getSharedPreferences( 
					"com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", 
					Context.MODE_PRIVATE 
				);
		if ( prefs != null ) {
			String s = 
				prefs.getString( 
						"PLAYLIST_MODE", 
						PlayOrder.SEQUENTIAL.name()
					);
			result = PlayOrder.valueOf( s );
		}
		if ( result == null ) {
			if ( playlist != null ) {
				result = playlist.getPlayOrder();
			}
			else if ( audioService != null ) {
				result = audioService.getPlayOrder();
			}
			else {
				result = PlayOrder.SEQUENTIAL;
			}
		}
		return result;
	}

	private void saveListPosition() {
		// Records the first visible row and its top pixel offset (0 when no child view exists) for
		// updateList. When a playlist exists, it also records the player state and the current
		// index.
		final ListView list = getListView();
		int index = list.getFirstVisiblePosition();
		View v = list.getChildAt( 0 );
		int top = ( v == null ? 0 : ( int ) v.getTop() );
		SharedPreferences prefs = getPreferences( Context.MODE_PRIVATE );
		if ( prefs != null ) {
			SharedPreferences.Editor ed = prefs.edit();
			if ( ed != null ) {
				ed.putInt( "listIndex", index );
				ed.putInt( "listTop", top );
				if ( playlist != null ) {
					PlaybackState playerState = playlist.getPlayerState();
					ed.putString( "playerState", playerState.name() );
					ed.putInt( "currentTrack", playlist.getCurrentIndex());
				}
				ed.commit();
            }
		}
	}
	
	final boolean isPlayingThisPlaylist() {
		// True only when a service and a playlist both exist and isSameAs matches. The receivers
		// gate all of their updates on this.
		boolean result = false;
		if ( audioService != null && playlist != null ) {
			result = playlist.isSameAs( audioService.getPlaylist());
		}
		return result;
	}
	
	private boolean hasPhoneService() {
		boolean result;
		// A missing telephony service counts as phone support; only PHONE_TYPE_NONE counts as no
		// phone.
		TelephonyManager telephonyManager =  
			(TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		if ( telephonyManager != null ) {
			result = ( telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE );
		}
		else {
			result = true;
		}
		return result;
	}
	
	/**
	 * Prefers the service's track name, skipping the no_track placeholder, and appends the item
	 * name when shouldShareUri is set. Without a service track it describes the playlist's current
	 * item. Empty text falls back to the app name.
	 */
	private Intent createShareIntent() {
		String currentTrack = "";
		
		if ( audioService != null && audioService.hasTrack()) {
			String trackName = audioService.getNowPlayingText();
			if ( trackName != null && trackName.length() > 0 ) {
				if ( !trackName.equals( getString( R.string.no_track )) ) {
					currentTrack = getString( R.string.listening_to, trackName );
				}
			}
			AudioItem item = audioService.getCurrentItem();
			if ( item != null ) {
				if ( item.shouldShareUri() ) {
					if ( currentTrack.length() > 0 ) {
						currentTrack = currentTrack + " ";
					} 
					currentTrack += item.getUri();
				}
			}
		}
		else if ( playlist != null && playlist.getCurrentIndex() != -1 ) {
			AudioItem item = playlist.getCurrentItem();
			currentTrack = describeItem( item );
		}
		
		if ( currentTrack.length() == 0 ) {
			String app = ActionBarHelper.getAppName( this, themeIndex );
			currentTrack = getString( R.string.listening_to, app );
		}
		
		Intent intent = new Intent( Intent.ACTION_SEND );
		intent.setType( "text/plain" );
		intent.putExtra( Intent.EXTRA_TEXT, currentTrack );
		return intent;
	}

	private void showProgressAction() {
		// Before onCreateOptionsMenu has set refreshItem, the request is kept in refreshPending
		// and applied when the menu is built.
		if ( refreshItem != null ) {
			refreshItem.setActionView( R.layout.actionbar_indeterminate_progress );
			refreshPending = false;
		}
		else {
			refreshPending = true;
		}
	}
	
	final void hideProgressAction() {
		// Clears both the spinner and any deferred request.
		if ( refreshItem != null ) {
			refreshItem.setActionView( null );
		}		
		refreshPending = false;
	}
	
	final void updateSeekBar() {
		// The seek bar is always looked up again because onStop clears it. With this playlist
		// playing, the max is set to the duration, and a position or duration of -1 shows 0:00.
		// While playing, progressUpdater is scheduled after 1000 ms. The seek listener is attached
		// and the buttons are synced; otherwise the bar is disabled.
		seekBar = (SeekBar) findViewById( R.id.seekbar );
		if ( seekBar != null ) {
			if ( audioService != null && isPlayingThisPlaylist()) {
				seekBar.setEnabled( true );
				if ( audioService.hasTrack()) {
					seekBar.setMax( audioService.getDuration());
					if ( trackTitleView == null ) {
						setTrackTitle( audioService.getNowPlayingText() );
					}
					int pos = audioService.getPosition();
					if ( pos != -1 ) {
						seekBar.setProgress( pos );
						setCurrentTime( TimeFormat.format( pos ) );
					}
					else {
						seekBar.setProgress( 0 );
						setCurrentTime( "0:00" );
					}
					int dur = audioService.getDuration();
					if ( dur != -1 ) {
						setTotalTime( TimeFormat.format( dur ));
					}
					else {
						setTotalTime( "0:00" );
					}
					if ( audioService.isPlaying()) {
						seekBar.postDelayed( progressUpdater, 1000 );
					}
				} 
				else {
					seekBar.setProgress( 0 );
				}
				seekBar.setOnSeekBarChangeListener( new ProgressSeekListener2( this ));
				
				// Make sure the play/pause buttons take the right state.
				
				updatePlayPauseButtons( audioService.isPlaying());
			} 
			else {
				seekBar.setEnabled( false );
			}
		}
	}

	final void savePlaylist() {
		Intent intent = 
				new Intent( 
						"com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.action.SAVE",
						null,
						this,
						Audio154604_PlaylistManager.class
					);
		intent.putExtra( 
				"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME",
				"Audio154604_playlist.json" 
			);
		// The intent carries only the file name, so the playlist reaches the manager through the
		// static setter before the SAVE start.
		Audio154604_PlaylistManager.setPlaylist( playlist );
		startService( intent );
	}

	/********************************/
	/*** Event handlers            ***/
	/********************************/

	@Override
	protected void onActivityResult( final int requestCode, final int resultCode, final Intent intent ) {
		super.onActivityResult( requestCode, resultCode, intent );
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed( this );
		super.onBackPressed();
	}
	
	@Override
	public void onClick( View v ) {
		// Play pushes the screen's playlist to the service and starts its play action at the
		// current index, or at 0 without a playlist. Pause and stop just send the matching service
		// actions. Previous and next go to the service only when it plays this playlist; otherwise
		// they move the screen's cursor and redraw the rows without playing.
		if ( v != null ) {
			int id = v.getId();
			if ( id == R.id.play ) {
				if ( audioService != null ) {
					audioService.setPlaylist( playlist );
					audioService.syncPlaylist();
					Intent serviceIntent = 
						new Intent( 
								audioService.getPlayAction(), 
								null, 
								this, 
								audioService.getClass() 
							);
					int trackIndex = 
						playlist != null 
						? playlist.getCurrentIndex() 
						: 0;
					serviceIntent.putExtra( "com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", trackIndex );
					serviceIntent.putExtra( 
							"com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 
							0 
						);
					startService( serviceIntent );
				}
			} 
			else if ( id == R.id.pause ) {
				if ( audioService != null ) {
					Intent serviceIntent = 
						new Intent( 
								audioService.getPauseAction(),
								null, 
								this, 
								audioService.getClass() 
							);
					startService( serviceIntent );
				}
			} 
			else if ( id == R.id.stop ) {
				if ( audioService != null ) {
					Intent serviceIntent = 
						new Intent( 
								audioService.getStopAction(),
								null, 
								this, 
								audioService.getClass() 
							);
					startService( serviceIntent );
				}
			}
			else if ( id == R.id.prev ) {
				if ( isPlayingThisPlaylist() ) {
					Intent serviceIntent = 
						new Intent( 
								audioService.getPreviousAction(), 
								null, 
								this, 
								audioService.getClass() 
							);
					startService( serviceIntent );
				}
				else if ( playlist != null ) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
						.show();
				}
				
			}
			else if ( id == R.id.next ) {
				if ( isPlayingThisPlaylist() ) {
					Intent serviceIntent = 
						new Intent( 
								audioService.getNextAction(), 
								null, 
								this, 
								audioService.getClass() 
							);
					startService( serviceIntent );
				}
				else if ( playlist != null ) {
					playlist.moveToNext( AdvanceReason.MANUAL );
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if ( adapter != null ) {
						adapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
						.show();
				}				
			}
			else if ( id == R.id.indicator_shuffle_box ) {
				// Toggles between SEQUENTIAL and SHUFFLE, with a toast for each change.
				if ( getPlaylistMode() == PlayOrder.SEQUENTIAL ) {
					setPlaylistMode( 
							PlayOrder.SHUFFLE, 
							getString( R.string.audio_shuffle_is_on ) 
						);
				}
				else {
					setPlaylistMode( 
							PlayOrder.SEQUENTIAL, 
							getString( R.string.audio_shuffle_is_off ) 
						);
				}
			}
			else if ( id == R.id.indicator_repeat_box ) {
				// Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast at each
				// step.
				RepeatMode repeatMode = getRepeatMode();
				switch ( repeatMode ) {
					case OFF:
						setRepeatMode( 
								RepeatMode.ONE_TRACK,
								getString( R.string.repeating_current_song ) 
							);
						break;
					case ONE_TRACK:
						setRepeatMode( 
								RepeatMode.ALL_TRACKS,
								getString( R.string.repeating_all_songs ) 
							);
						break;
					case ALL_TRACKS:
						setRepeatMode(
								RepeatMode.OFF,
								getString( R.string.repeat_is_off ) 
							);
						break;
				}				
			}
		}
	}

	@Override
	public boolean onContextItemSelected( android.view.MenuItem item ) {
		boolean result = false;
		// The item id is the row position set in onCreateContextMenu, listOffset turns it into a
		// playlist index, and the group id picks the action. Example with offset 0: choosing the
		// ringtone entry on row 4 arrives as group 1, id 4, and sets track 4 as the ringtone. An
		// id of -1 goes straight to super.
		int pos = item.getItemId();
		if ( pos != -1 ) {
			pos += listOffset;
			switch ( item.getGroupId()) {
				case 1: // Ringtone
					// Disabled options are still consumed, returning true, without doing anything.
					if ( ringtoneEnabled ) {
						setAsSound( pos, RingtoneManager.TYPE_RINGTONE );
					}
					result = true;
					break;
				case 2: // Notification sound
					if ( notificationSoundEnabled ) {
						setAsSound( pos, RingtoneManager.TYPE_NOTIFICATION );
					}
					result = true;
					break;
				case 3: // Alarm sound
					if ( alarmSoundEnabled ) {
						setAsSound( pos, RingtoneManager.TYPE_ALARM );
					}
					result = true;
					break;
				case 4: 
					// Shares the describeItem text for the chosen row and falls back to the app
					// name when that text is empty. A missing playlist or item shows an error
					// toast instead.
					if ( shareEnabled ) {
						Intent share = null;
						if ( playlist != null ) {
							AudioItem audioItem = playlist.getItem( pos );
							if ( audioItem != null ) {
								String content = describeItem( audioItem );
								if ( content.length() == 0 ) {
									String app = ActionBarHelper.getAppName( this, themeIndex );
									content = getString( R.string.listening_to, app );
								}
				
								share = new Intent( Intent.ACTION_SEND );
								share.setType( "text/plain" );
								share.putExtra( Intent.EXTRA_TEXT, content );
							}
							else {
								Toast.makeText( 
										this, 
										R.string.error_could_not_get_selected_item, 
										Toast.LENGTH_LONG 
									).show();
							}
						}
						else {
							Toast.makeText( this, R.string.error_no_playlist, Toast.LENGTH_LONG )
								.show();
						}
						if ( share != null ) {
							startActivity( share );
						}
					}
					result = true;
					break;
				case 6:
					if ( playlist != null ) {
						AudioItem audioItem = playlist.getItem( pos );
						if ( audioItem != null ) {
							// pendingItem must be set before showDialog, because onPrepareDialog
							// for dialog 3 reads it to start the lookup.
							pendingItem = audioItem;
							showDialog( 3 ); // getting track info
						}
					}
					result = true;
					break;
				case 11:
					if ( playlist != null ) {
						AudioItem audioItem = playlist.getItem( pos );
						if ( audioItem != null ) {
							// Only cacheable, non-live items are downloaded. Group 11 downloads
							// with autoplay and group 12 without; the call goes directly to a
							// bound cache service, or else as a DOWNLOAD start intent.
							if ( audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
								if ( cacheService != null ) {
									// Service is bound to activity; calling it directly is OK.
									cacheService.download( audioItem.getUri(), false, true );
								}
								else {
									// Service is not bound to activity; send the download command.
									Intent intent = new Intent( 
											"com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD",
										 	null,
										 	this.getApplicationContext(),
										 	AudioCacheService.class
										 );
									intent.putExtra( 
											"com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", 
											audioItem.getUri()
										);
									intent.putExtra(
											"com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY",
											true
										);
									startService( intent );
								}
							}
						}
					}
					result = true;
					break;
				case 12:
					if ( playlist != null ) {
						AudioItem audioItem = playlist.getItem( pos );
						if ( audioItem != null ) {
							if ( audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
								if ( cacheService != null ) {
									// Service is bound to activity; calling it directly is OK.
									cacheService.download( audioItem.getUri(), false, false );
								}
								else {
									// Service is not bound to activity; send the download command.
									Intent intent = new Intent( 
											"com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD",
										 	null,
										 	this.getApplicationContext(),
										 	AudioCacheService.class
										 );
									intent.putExtra( 
											"com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", 
											audioItem.getUri()
										);
									intent.putExtra(
											"com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY",
											false
										);
									startService( intent );
								}
							}
						}
					}
					result = true;
					break;
				case 13:
					if ( playlist != null ) {
						// Cancelling needs the bound cache service; without it nothing happens.
						if ( cacheService != null ) {
							AudioItem audioItem = playlist.getItem( pos );
							if ( audioItem != null ) {
								cacheService.cancelDownload( audioItem.getUri() );
							}
						}
					}
					result = true;
					break;
				case 14: // Play
					// Groups 14 and 15 both start the row again through playTrack.
					playTrack( pos );
					result = true;
					break;
				case 15: // Re-start at position 0
					playTrack( pos );
					result = true;
					break;
				case 16: // Pause
					if ( audioService != null && playlist != null ) {
						boolean isThisPlaylist = 
							playlist.isSameAs( audioService.getPlaylist() );
						boolean isSameIndex = 
							playlist.isCurrentIndex( pos );
						// Pause and stop act only on the row that is the current track of the
						// playlist the service is playing.
						if ( isThisPlaylist && isSameIndex ) {
							audioService.syncPlaylist();
							audioService.setAutoPlay( false );
							Intent serviceIntent = 
								new Intent( 
										audioService.getPauseAction(),
										null, 
										this, 
										audioService.getClass() 
									);
							startService( serviceIntent );
						}
					}
					result = true;
					break;
				case 17: // Stop
					if ( audioService != null && playlist != null ) {
						boolean isThisPlaylist = 
							playlist.isSameAs( audioService.getPlaylist() );
						boolean isSameIndex = 
							playlist.isCurrentIndex( pos );
						if ( isThisPlaylist && isSameIndex ) {
							audioService.syncPlaylist();
							audioService.setAutoPlay( false );
							Intent serviceIntent = 
								new Intent( 
										audioService.getStopAction(),
										null, 
										this, 
										audioService.getClass() 
									);
							startService( serviceIntent );
						}
					}
					result = true;
					break;
				case 18: // Reset position
					if ( audioService != null && playlist != null ) {
						boolean isThisPlaylist = 
							playlist.isSameAs( audioService.getPlaylist() );
						boolean isSameIndex = 
							playlist.isCurrentIndex( pos );
						boolean updatedProgress = false;
						// Reset rewinds the service when the row is the current track. It sets
						// stored cache progress to 0 whenever the cache service is bound, and
						// redraws the rows only if something changed.
						if ( isThisPlaylist && isSameIndex ) {
							audioService.syncPlaylist();
							audioService.setAutoPlay( false );
							audioService.seekTo( 0 );
							if ( cacheService != null ) {
								cacheService.setProgress( playlist.getUri( pos ), 0 );
							}
							updatedProgress = true;
						}
						else if ( cacheService != null ) {
							cacheService.setProgress( playlist.getUri( pos ), 0 );
							updatedProgress = true;
						}
						if ( updatedProgress ) {
							BaseAdapter adapter = (BaseAdapter) getListAdapter();
							if ( adapter != null ) {
								adapter.notifyDataSetChanged();
							}							
						}
					}
					result = true;
					break;
				case 19: // Delete cached file
					if ( playlist != null ) {
						AudioItem audioItem = playlist.getItem( pos );
						if ( audioItem != null ) {
 							if ( cacheService != null ) {
								// Service is bound to activity; calling it directly is OK.
								cacheService.deleteCache( audioItem.getUri() );
							}
							else {
								// Service is not bound to activity; send the delete command.
								Intent intent = new Intent( 
										"com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE",
									 	null,
									 	this.getApplicationContext(),
									 	AudioCacheService.class
									 );
								intent.putExtra( 
										"com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", 
										audioItem.getUri()
									);
								startService( intent );
							}
						}
					}
					result = true;
					break;
				default:
					result = super.onContextItemSelected( item );
					break;
			}
		}
		else {
			result = super.onContextItemSelected( item );
		}
		return result;
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		// Inflates the controls stub and wires each control to onClick, then applies the theme and
		// the background. It then either starts a playlist load, builds the playlist directly from
		// resources, or waits for a load that is already running.
		super.onCreate( savedInstanceState );

		setContentView( R.layout.audio_list );
		ViewStub stub = (ViewStub) findViewById( R.id.music_controls );
		if ( stub != null ) {
			stub.setLayoutResource( R.layout.music_controls );
			// With View.NO_ID the inflated view keeps the id from its own layout, which the
			// lookups below rely on.
			stub.setInflatedId( View.NO_ID );
			View musicControls = stub.inflate();
			if ( musicControls == null ) {
				stub.setVisibility( View.GONE );
			}
			else {
				TextView trackTitle = (TextView)musicControls.findViewById( R.id.track_title );
				if ( trackTitle != null ) {
					try {
						trackTitle.setTextColor( ColorParser.parseColor( "#bebebe" ));

					}
					catch ( IllegalArgumentException e ) {
						// Keep the default text color.
					}
				}
			}
		}
		
		if ( playButton == null ) {
			playButton  = (ImageButton) findViewById( R.id.play );
		}
		if ( playButton != null ) {
			playButton.setOnClickListener( this );
		}
		if ( pauseButton == null ) {
			pauseButton = (ImageButton) findViewById( R.id.pause );
		}
		if ( pauseButton != null ) {
			pauseButton.setOnClickListener( this );
		}
		ImageButton prevButton = (ImageButton) findViewById( R.id.prev );
		if ( prevButton != null ) {
			prevButton.setOnClickListener( this );
		}
		ImageButton nextButton = (ImageButton) findViewById( R.id.next );
		if ( nextButton != null ) {
			nextButton.setOnClickListener( this );
		}
		View indSorting  = (View) findViewById( R.id.indicator_shuffle_box );
		if ( indSorting != null ) {
			indSorting.setOnClickListener( this );
		}
		
		View indRepeat  = (View) findViewById( R.id.indicator_repeat_box );
		if ( indRepeat != null ) {
			indRepeat.setOnClickListener( this );
		}
		
		// themeIndex starts at -1, which means it has not been resolved yet.
		if ( themeIndex == -1 ) {
			themeIndex = ActionBarHelper.getThemeId( this );
		}
		
		
		ActionBar bar = getSupportActionBar();
		if ( bar != null  ) {
			ActionBarHelper.setupActionBar( 
					bar, 
					false, 
					homeUpPolicy.shouldUseHomeAsUp( this, "list" ) 
				);
			ActionBarHelper.applyTheme( this, bar, themeIndex );
		}
	
		ListView list = getListView();
		registerForContextMenu( list );
		
		backgroundImage = (ImageView) findViewById( R.id.background_image );
		if ( backgroundImage != null ) {
			ImageLoader.loadImage( 
					backgroundImage, 
					getResources(), 
					R.drawable.audio154604_background_image 
				);
		}
		
		final View frost = findViewById( R.id.background_frosting );
		if ( frost != null ) {
			// Alpha 0x7F (127 of 255, about half) over gray 0x333333 gives a half-transparent
			// layer over the background image.
			final int opacityInt = 0x7F000000 | 0x333333;
			frost.setBackgroundColor( opacityInt );
		}

		boolean restoringTrackInfo;
		if ( savedInstanceState != null ) {
			  showingTrackInfo = savedInstanceState.getBoolean( "ShowingTrackInfo" );
			  lastHtml = savedInstanceState.getString( "LastBad7Html" );
		      pendingItem = savedInstanceState.getParcelable( "GettingTrackInfo" );
		      // A pending lookup counts as restoring track info even when the dialog flag was off.
		      restoringTrackInfo = ( pendingItem != null ) ? true : showingTrackInfo;
		      infoTitle = savedInstanceState.getString( "TrackInfoTitle" );
		      infoAlbum = savedInstanceState.getString( "TrackInfoAlbum" );
		      infoArtist = savedInstanceState.getString( "TrackInfoArtist" );
		      infoYear = savedInstanceState.getString( "TrackInfoYear" );
		      infoShoutcast = savedInstanceState.getString( "TrackInfoShoutcast" );
		      infoDescription = savedInstanceState.getString( "TrackInfoDescription" );
		      trackInfoScrollY = savedInstanceState.getInt( "TrackInfoScrollY", 0 );
			  statusText = savedInstanceState.getString( "StatusText" );
			  if ( statusText != null ) {
				  setTrackTitle( statusText );
			  }
		      refreshPending = savedInstanceState.getBoolean( "StartProgressWhenActionReady" );
		      needRefreshAction = savedInstanceState.getBoolean( "NeedRefreshAction" );
		      playlistExpandable = savedInstanceState.getBoolean( "PlaylistIsExpandable" );
		}
		else {
			restoringTrackInfo = false;
		}

		// Only a fresh create arms the automatic start in updateList, so recreating the activity
		// never restarts playback there.
		initialLoad = ( savedInstanceState == null );
		// When the manager is idle, an expandable playlist goes through loadPlaylist and gets the
		// refresh action. A fixed playlist is built from the four resource arrays and shown at
		// once.
		if ( !Audio154604_PlaylistManager.isLoadingOrExpanding( this )) {
			playlistExpandable = Playlist.isExpandable( this, R.array.Audio154604_track_types, R.array.Audio154604_track_files );
			if ( playlistExpandable ) {
				needRefreshAction = true;
				// A saved playlist may be up to one day old unless track info is being restored.
				loadPlaylist( ( !showingTrackInfo && !restoringTrackInfo ) ? DateUtils.DAY_IN_MILLIS : 0L );
			}
			else {
				playlist = 
					new PlaylistBuilder( this )
						.setName( "Audio154604/playlist_623324_598190_154604" )
						.setTracks( 
								this, 
								R.array.Audio154604_track_files, 
								R.array.Audio154604_track_titles, 
								R.array.Audio154604_track_descriptions, 
								R.array.Audio154604_track_types 
							)
			   			.setLoadMode( PlaylistLoadMode.AUTOMATIC )
				 		.setPlayOrder( getPlaylistMode())
						.setRepeatMode( getRepeatMode())
						.setOwnerClass( this.getClass().getName())
				 		.build();
				updateList( list );
			}
		}
		else {		
			// With a load already running, the broadcast will deliver the playlist. Expandability
			// is recomputed only on a fresh create because otherwise it came from saved state.
			if ( savedInstanceState == null ) {
				playlistExpandable = Playlist.isExpandable( this, R.array.Audio154604_track_types, R.array.Audio154604_track_files );
				needRefreshAction = playlistExpandable;
			}
			if ( Audio154604_PlaylistManager.isExpanding( this ) ) {
				showProgressAction();
			}
		}
	
		setVolumeControlStream( AudioManager.STREAM_MUSIC );
		
		LinearLayout layout = (LinearLayout) findViewById( R.id.contentLayout );
		AdManager.init( this, layout );
		ScreenHelper.setup( this );
		
		WindowManager manager = (WindowManager) getSystemService( WINDOW_SERVICE );
		Display display = manager.getDefaultDisplay();
		if ( display != null ) {
			this.rotation = 
					display.getRotation();
		}
	}

	@Override 
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo ) {
		super.onCreateContextMenu( menu, v, menuInfo );
		// Item ids are the raw row position, and onContextItemSelected adds listOffset back. Rows
		// past the playlist get no entries. The track info entry appears only when the item
		// exists, and the ringtone entry only on devices with phone service, matching the check in
		// setAsSound.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int pos = info.position + listOffset;
		if ( playlist != null && playlist.isValidIndex( pos ) ) {
			AudioItem item = playlist.getItem( pos );
			if ( item != null ) {
				menu.setHeaderTitle( item.getTitle() );
				menu.add( 
						6, 
						info.position,
						0, 
						R.string.audio_context_menu_track_info 
					);
			}
			else {
				menu.setHeaderTitle( R.string.audio_context_menu_title );
			}

			if ( ringtoneEnabled && hasPhoneService() ) {
				menu.add( 
						1, 
						info.position, 
						0, 
						R.string.audio_context_menu_ringtone );
			}
			
			if ( notificationSoundEnabled ) {
				menu.add( 
						2, 
						info.position,
						0, 
						R.string.audio_context_menu_notification_sound 
					);
			}	
			
			if ( alarmSoundEnabled ) {
				menu.add( 
						3, 
						info.position, 
						0, 
						R.string.audio_context_menu_alarm_sound 
					);
			}
			
			if ( shareEnabled ) {
				menu.add( 
						4, 
						info.position, 
						0, 
						R.string.audio_context_menu_share 
					);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog( int id ) {
		Dialog result;
		LayoutInflater factory;
		View layout;
		result = null;
		// Dialog ids: 0 is about, 2 is track info (its view is kept in trackInfoView for
		// onPrepareDialog), and 3 is the progress dialog shown while track info loads. Any other
		// id goes to super.
		switch ( id ) {
			case 0: // about
				result = AboutDialogs.createAboutDialog( this );
				break;
			case 2: // track info
				factory = LayoutInflater.from( this );
				layout = factory.inflate( R.layout.audio_track_info,  null );
				trackInfoView = layout;
				AlertDialog.Builder builder = 
					new AlertDialog.Builder( this )
						.setTitle( R.string.track_info_dialog_title )
						.setView( layout )
						.setPositiveButton( android.R.string.ok, new ClickDismissListenerAlt( this ))
						.setOnCancelListener( new LoadingCancelListenerAlt( this ) );
				result = builder.create();
				break;
			case 3: // getting track info
				ProgressDialog progressDialog = new ProgressDialog( this );
				progressDialog.setMessage( getString( R.string.getting_track_info ) );
				progressDialog.setIndeterminate( true );
				progressDialog.setOnCancelListener( new CancelLoadListenerAlt( this ) );
				result = progressDialog;
				break;
			default:
				result = super.onCreateDialog( id );
				break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		// The share intent is computed when the menu is created, so it reflects the track at that
		// moment. The refresh item exists only while needRefreshAction is set, and a progress
		// request made earlier is replayed once refreshItem is known.
		MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate( R.menu.audio_list_options_menu, menu );
		
		if ( shareMenuItemEnabled ) {
			MenuItem shareItem = menu.findItem( R.id.share );
			if ( shareItem != null ) {
				ShareActionProvider provider = 
					(ShareActionProvider)shareItem.getActionProvider();
				if ( provider != null ) {
					provider.setShareHistoryFileName( "share_history.xml" );
					provider.setShareIntent( createShareIntent() );
				}
			}
		} else {
            menu.removeItem( R.id.share );
		}
				
		menuInflater.inflate( R.menu.default_options_menu, menu );
		
		if ( needRefreshAction ) {
			refreshItem = menu.findItem( R.id.refresh );
			if ( refreshPending ) {
				showProgressAction();
			}
		} 
		else {
			refreshItem = null;
			menu.removeItem( R.id.refresh );
		}
		
		return super.onCreateOptionsMenu( menu );
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy( this );
		super.onDestroy();
		// Cancels a running track info task and drops the pending item, the service reference and
		// the background drawables.
		if ( infoTask != null ) {
			infoTask.cancel( true );
			infoTask = null;
		}
		pendingItem = null;
		
		audioService = null;
		
		if ( backgroundImage != null ) {
			backgroundImage.setImageDrawable( null );
			backgroundImage.setBackgroundDrawable( null );
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick( ListView l, View v, int position, long id ) {
		int trackPosition = position + listOffset;
		// Positions below zero after the offset are ignored; any other click plays that track.
		if ( trackPosition >= 0 ) {
			playTrack( trackPosition );
		}
		super.onListItemClick( l, v, position, id );
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item ) {
		boolean result = false;
		// Refresh saves the list position before expanding, so updateList can return to the same
		// row afterwards. The shuffle entries leave result false and are therefore also offered to
		// ActionBarHelper and super. The repeat entries count as handled only when a playlist
		// exists.
		switch ( item.getItemId()) {
			case R.id.stop:
                if ( audioService != null ) {
					Intent serviceIntent = 
						new Intent( 
								audioService.getStopAction(),
								null, 
								this, 
								audioService.getClass() 
							);
					startService( serviceIntent );
				}
				result = true;
        		break;
			case R.id.refresh:
				saveListPosition();
				expandPlaylist();
				result = true;
				break;
			case R.id.shuffle_mode_on:
				setPlaylistMode( PlayOrder.SHUFFLE, null );
				break;
			case R.id.shuffle_mode_off:
				setPlaylistMode( PlayOrder.SEQUENTIAL, null );
				break;
			case R.id.repeat_mode_off:
				if ( playlist != null ) {
					setRepeatMode( RepeatMode.OFF, null );
					result = true;
				}
				break;
			case R.id.repeat_mode_single:
				if ( playlist != null ) {
					setRepeatMode( RepeatMode.ONE_TRACK, null );
					result = true;
				}
				break;
			case R.id.repeat_mode_all:
				if ( playlist != null ) {
					setRepeatMode( RepeatMode.ALL_TRACKS, null );
					result = true;
				} 
				break;
			case R.id.goto_current_track:
				Toast.makeText( this, R.string.no_current_track, Toast.LENGTH_LONG )
					.show();
				result = true;
        		break;
			case R.id.share:
				startActivity( createShareIntent() );
				result = true;
				break;
		}

		if ( !result ) {
			if ( ActionBarHelper.handleOptionsItem( this, item )) {
				result = true;
			}
			else if ( super.onOptionsItemSelected( item )) {
				result = true;
			}
		}

		return result;
	}

	@Override
	protected void onPause() {
		AdManager.onPause( this );
		super.onPause();
		
		// Saves the scroll position and player state each time the screen leaves the foreground.
		// retainingConfig is set again only by onRetainNonConfigurationInstance.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog( int id, Dialog dialog ) {
		super.onPrepareDialog( id, dialog );
		
		// Fills the track info dialog only while showingTrackInfo is set. The artist, album, year,
		// stream and description sections, each with a heading and a divider, show only with
		// non-empty text, and a missing title shows track_has_no_title.
		if ( id == 2 ) { // track info
			if ( showingTrackInfo && trackInfoView != null ) {
			    TextView textView;
			    View headingView;
			    View lineView;
			    
			    textView = (TextView) trackInfoView.findViewById( R.id.title_text );
			    if ( textView != null ) {
			    	if ( infoTitle != null && infoTitle.length() > 0 ) {
			    		textView.setText( infoTitle );
			    	}
			    	else {
			    		textView.setText( getString( R.string.track_has_no_title ));
			    	}
			    }
			    textView = null;
			    
			    headingView = (View) trackInfoView.findViewById( R.id.artist_heading );
			    lineView = (View) trackInfoView.findViewById( R.id.artist_line );
			    textView = (TextView) trackInfoView.findViewById( R.id.artist_text );
			    if ( infoArtist != null && infoArtist.length() > 0 ) {
			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.VISIBLE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.VISIBLE );
			    	}
			    	if ( textView != null ) {
			    		textView.setText( infoArtist );
			    		textView.setVisibility( View.VISIBLE );
			    	}
			    }
			    else {
 			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.GONE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.GONE );
			    	}
			    	if ( textView != null ) {
			    		textView.setVisibility( View.GONE );
			    	}
			    }
			    headingView = null;
			    lineView = null;
		    	textView = null;			    

			    headingView = (View) trackInfoView.findViewById( R.id.album_heading );
			    lineView = (View) trackInfoView.findViewById( R.id.album_line );
			    textView = (TextView) trackInfoView.findViewById( R.id.album_text );
			    if ( infoAlbum != null && infoAlbum.length() > 0 ) {
			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.VISIBLE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.VISIBLE );
			    	}
			    	if ( textView != null ) {
			    		textView.setText( infoAlbum );
			    		textView.setVisibility( View.VISIBLE );
			    	}
			    }
			    else {
 			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.GONE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.GONE );
			    	}
			    	if ( textView != null ) {
			    		textView.setVisibility( View.GONE );
			    	}
			    }
			    headingView = null;
			    lineView = null;
		    	textView = null;			    

			    headingView = (View) trackInfoView.findViewById( R.id.year_heading );
			    lineView = (View) trackInfoView.findViewById( R.id.year_line );
			    textView = (TextView) trackInfoView.findViewById( R.id.year_text );
			    if ( infoYear != null && infoYear.length() > 0 ) {
			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.VISIBLE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.VISIBLE );
			    	}
			    	if ( textView != null ) {
			    		textView.setText( infoYear );
			    		textView.setVisibility( View.VISIBLE );
			    	}
			    }
			    else {
 			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.GONE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.GONE );
			    	}
			    	if ( textView != null ) {
			    		textView.setVisibility( View.GONE );
			    	}
			    }
			    headingView = null;
			    lineView = null;
		    	textView = null;			    

			    headingView = (View) trackInfoView.findViewById( R.id.shoutcast_heading );
			    lineView = (View) trackInfoView.findViewById( R.id.shoutcast_line );
			    textView = (TextView) trackInfoView.findViewById( R.id.shoutcast_text );
			    if ( infoShoutcast != null && infoShoutcast.length() > 0 ) {
			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.VISIBLE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.VISIBLE );
			    	}
			    	if ( textView != null ) {
			    		textView.setText( infoShoutcast );
			    		textView.setVisibility( View.VISIBLE );
			    	}
			    }
			    else {
 			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.GONE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.GONE );
			    	}
			    	if ( textView != null ) {
			    		textView.setVisibility( View.GONE );
			    	}
			    }
			    headingView = null;
			    lineView = null;
		    	textView = null;			    

			    headingView = (View) trackInfoView.findViewById( R.id.description_heading );
			    lineView = (View) trackInfoView.findViewById( R.id.description_line );
			    textView = (TextView) trackInfoView.findViewById( R.id.description_text );
			    if ( infoDescription != null && infoDescription.length() > 0 ) {
			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.VISIBLE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.VISIBLE );
			    	}
			    	if ( textView != null ) {
			    		textView.setText( infoDescription );
			    		textView.setVisibility( View.VISIBLE );
			    		
			    		ScrollView scroller = (ScrollView) trackInfoView.findViewById( R.id.scrollview );
			    		if ( scroller != null ) {
			    			// The task is posted so that it runs after this method returns and the
			    			// new text is set.
			    			scroller.post( new ScrollToEndTaskAlt( this, scroller ));
			    		}
			    	}
			    }
			    else {
 			    	if ( headingView != null ) {
			    		headingView.setVisibility( View.GONE );
			    	}
			    	if ( lineView != null ) {
			    		lineView.setVisibility( View.GONE );
			    	}
			    	if ( textView != null ) {
			    		textView.setVisibility( View.GONE );
			    	}
			    }
			    headingView = null;
			    lineView = null;
		    	textView = null;			    

			}
		}
		else if ( id == 3 ) { // getting track info
			// Dialog 3 starts the lookup for pendingItem. A live stream is queried unless its URI
			// equals lastHtml, in which case an empty result is reported at once. An asset opens a
			// descriptor under the playlist folder, and any other item runs a StreamTask on its
			// URI. With no pending item, an error toast is posted instead.
			final AudioItem item = pendingItem;
			if ( item != null ) {
				if ( item.getSource().isLiveStream()) {
					if ( differsFromLast( item.getUri() )) {
						pendingItem = item;
						PlaylistLoadListener listener = 
							new PlaylistLoadListener( this, item );
						MetadataTask2 lookupTask = 
							new MetadataTask2( listener );
						infoTask = lookupTask;
						lookupTask.execute( item.getUri());

					}
					else {
						postTrackInfoPending( item, LoadedTrack.empty());
					}
				} 
				else {
						pendingItem = item;
						TrackInfoCallbackImpl listener = new TrackInfoCallbackImpl( this, item );
						if ( item.isAsset() ) {
							MetadataTask metadataTask = new MetadataTask( listener );
							infoTask = metadataTask;
							try {
								String fileName = item.getUri();
								String folder = playlist != null ? playlist.getFolder() : null;
								if ( folder != null && !"".equals( folder ) ) {
									fileName = folder + "/" + fileName;
								}
								AssetFileDescriptor fileDescriptor = getAssets().openFd( fileName );
								metadataTask.execute( fileDescriptor );
							} catch ( IOException e ) {
								// A missing asset clears the task state and posts an update,
								// because no task will ever report back.
								e.printStackTrace();
								infoTask = null;
								pendingItem = null;
								if ( handler != null ) {
									handler.post( new TrackInfoUpdaterAlt( this, item ));
								}
							}
						}
						else {
							StreamTask streamTask = new StreamTask( listener );
							infoTask = streamTask;
							streamTask.execute( item.getUri());
						}
				}
			}
			else {
				if ( handler != null ) {
					handler.post( new ToastErrorTaskAlt( this ));
				}
			}
		}
	}

	@Override
	public boolean onPrepareOptionsMenu( Menu menu ) {
		// Each time the menu is shown, checks the submenu entries that match the stored shuffle
		// and repeat modes.
		MenuItem subItem = menu.findItem( R.id.shuffle_mode );
		Menu subMenu = null;
		if ( subItem != null ) {
			subMenu = subItem.getSubMenu();
			if ( subMenu != null ) {
				MenuItem modeItem = 
					subMenu.findItem( 
							getPlaylistMode() == PlayOrder.SEQUENTIAL 
							? R.id.shuffle_mode_off  
							: R.id.shuffle_mode_on 
						);
				if ( modeItem != null ) {
					modeItem.setChecked( true );
				}
			}
			subMenu = null;
			subItem = null;
		}
		subItem = menu.findItem( R.id.repeat_mode );
		if ( subItem != null ) {
			subMenu = subItem.getSubMenu();
			if ( subMenu != null ) {
				RepeatMode repeatMode = getRepeatMode();
				int id;
				switch ( repeatMode ) {
					case OFF:
						id = R.id.repeat_mode_off;
						break;
					case ONE_TRACK:
						id = R.id.repeat_mode_single;
						break;
					case ALL_TRACKS:
						id = R.id.repeat_mode_all;
						break;
					default:
						id = R.id.repeat_mode_off;
						break;
				}
				MenuItem modeItem = subMenu.findItem( id );
				if ( modeItem != null ) {
					modeItem.setChecked( true );
				}
			}
		}
		return super.onPrepareOptionsMenu( menu );
	}

	/**
	 * Only expandable playlists reload. An expanded status expands again; a saved one reloads with
	 * a one-day limit.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if ( playlistExpandable ) {
			AdManager.onRestart();
			PlaylistStatus playlistStatus = Audio154604_PlaylistManager.readStatus( this );
			if ( playlistStatus == PlaylistStatus.EXPANDED ) {
				expandPlaylist();
			}
			else if ( playlistStatus == PlaylistStatus.SAVED ) {
				loadPlaylist( DateUtils.DAY_IN_MILLIS );
			}
		}
	}

	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		super.onRestoreInstanceState( savedInstanceState );
		// Kept until onResume applies it to the list and clears it.
		listState = savedInstanceState.getParcelable( "listState" );
	}

	@Override
	protected void onResume() {
		super.onResume();
		if ( listState != null ) {
			getListView().onRestoreInstanceState( listState );
			listState = null;
		}
		AdManager.onResume( this );
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Set when the activity hands over a non-configuration instance; onPause clears it.
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState( Bundle outState ) {
		// The keys written here are the ones read back in onCreate and onRestoreInstanceState. The
		// track info scroll position is captured only while the dialog is showing and its view
		// exists.
		super.onSaveInstanceState( outState );

		listState = 
			getListView().onSaveInstanceState();
		outState.putParcelable( "listState", listState );
		
		if ( pendingItem != null ) {
			outState.putParcelable( "GettingTrackInfo", pendingItem );
		}
		outState.putString( "LastBad7Html", lastHtml );
		
		outState.putBoolean( "ShowingTrackInfo", showingTrackInfo );
		if ( showingTrackInfo && trackInfoView != null ) {
			View scroller = trackInfoView.findViewById( R.id.scrollview );
			if ( scroller != null ) {
				trackInfoScrollY = scroller.getScrollY();
				outState.putInt( "TrackInfoScrollY", trackInfoScrollY );
			}
		}
		outState.putString( "TrackInfoTitle", infoTitle );
		outState.putString( "TrackInfoAlbum", infoAlbum );
		outState.putString( "TrackInfoArtist", infoArtist );
		outState.putString( "TrackInfoYear", infoYear );
		outState.putString( "TrackInfoShoutcast", infoShoutcast );
		outState.putString( "TrackInfoDescription", infoDescription );
		outState.putBoolean( "StartProgressWhenActionReady", refreshPending );
		outState.putBoolean( "NeedRefreshAction", needRefreshAction );
		outState.putBoolean( "PlaylistIsExpandable", playlistExpandable );
		outState.putString( "StatusText", statusText );
	}

	@Override
	protected void onStart() {
		// Binds the audio service unless it is bound or a bind is pending, then binds the cache
		// service. It registers the four receivers, each guarded by its field, which onStop nulls,
		// and finally refreshes the seek bar. Bindings and receivers therefore exist only between
		// onStart and onStop.
		super.onStart();
		
		AdManager.onStart( this );
		ActionBarHelper.refreshTheme( getSupportActionBar(), themeIndex );
		
		playerType = PodcastPreferences.getPlayerType( this );
		
		if (!bound && !bindRequested) {
		    bindRequested = true;
			Intent serviceIntent = 
				new Intent( 
						"com.obtarel.top.chaabi_alger.chaabialger.audio.action.START", 
						null, 
						this, 
						AudioService.class 
					);
			serviceIntent.putExtra( 
					"com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 
					0 
				);
			bindService( serviceIntent, serviceConnection, BIND_AUTO_CREATE );
		}
		if ( !cacheBindRequested ) {
			// bindService returns false when the bind fails, which leaves the flag clear so that
			// the next onStart tries again.
			cacheBindRequested = bindService( new Intent( this, AudioCacheService.class ), cacheConnection, BIND_AUTO_CREATE );
		}
		
		if ( audioServiceReceiver == null ) {
			IntentFilter filter = 
					new IntentFilter( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioServiceReceiver = new Audio154604$AudioServiceReceiver( this );
			if ( audioServiceReceiver != null ) {
				registerReceiver( audioServiceReceiver, filter );
			}
		}
		
		if ( setRingtoneReceiver == null ) {
			IntentFilter filter = 
				new IntentFilter( "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			setRingtoneReceiver = new Audio154604$SetRingtoneReceiver( this );
			if ( setRingtoneReceiver != null ) {
				registerReceiver( setRingtoneReceiver, filter );
			}
		}
		
		if ( playlistManagerReceiver == null ) {
			IntentFilter filter = 
					new IntentFilter( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_LOADED" );
				filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED" );
				filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_SAVED" );
				filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.PLAYLIST_EXPANDED" );
				filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.Audio154604.PlaylistManager.broadcast.ERROR" );
				filter.addCategory( Intent.CATEGORY_DEFAULT );
				playlistManagerReceiver = new Audio154604$PlaylistManagerReceiver( this );
				if ( playlistManagerReceiver != null ) {
					registerReceiver( playlistManagerReceiver, filter );
				}
		}
		if ( audioCacheServiceReceiver == null ) {
			IntentFilter filter = new IntentFilter( "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADED" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADING" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ALREADY_IN_CACHE" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DELETED" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.STATUS_CHANGE" );
			filter.addAction( "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR" );
			filter.addCategory( Intent.CATEGORY_DEFAULT );
			audioCacheServiceReceiver = new Audio154604$AudioCacheServiceReceiver();
			// This receiver gets its activity through the field rather than through a constructor.
			audioCacheServiceReceiver.activity = this;
			registerReceiver( audioCacheServiceReceiver, filter );
		}
		
		updateSeekBar();
	}
	
	@Override
	protected void onStop() {
		// Saves an expandable playlist unless the manager is already saving or expanding, and
		// cancels prefetching. It then undoes the bindings and receivers from onStart and nulls
		// the title view and seek bar so they are looked up again after a restart.
		super.onStop();

		// Save the playlist
		
		if ( playlistExpandable ) {
			if ( !Audio154604_PlaylistManager.isSavingOrExpanding( this )) {
				savePlaylist();
			}
		}
		
		if ( prefetchTask != null ) {
			prefetchTask.cancel( true );
			prefetchTask = null;
		}
		
		if ( bindRequested ) {
			// Unbinding depends on bindRequested rather than on bound, so a bind that has not yet
			// connected is undone as well.
			unbindService( serviceConnection );
			bound = false;
			bindRequested = false;
		}
		if ( cacheBindRequested ) {
			unbindService( cacheConnection );
			cacheBindRequested = false;
			cacheBound = false;
		}
		if ( audioServiceReceiver != null ) {
			unregisterReceiver( audioServiceReceiver );
			audioServiceReceiver = null;
		}
		if ( setRingtoneReceiver != null ) {
			unregisterReceiver( setRingtoneReceiver );
			setRingtoneReceiver = null;
		}
		if ( playlistManagerReceiver != null ) {
			unregisterReceiver( playlistManagerReceiver );
			playlistManagerReceiver = null;
		}
		if ( audioCacheServiceReceiver != null ) {
			unregisterReceiver( audioCacheServiceReceiver );
			audioCacheServiceReceiver = null;
		}
		trackTitleView = null;
		seekBar = null;
		hideProgressAction();
		
		AdManager.onStop( this );
	}

	@Override
	protected void onUserLeaveHint() {
	}
	
}
