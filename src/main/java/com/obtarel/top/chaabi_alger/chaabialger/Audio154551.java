/*
 * Displays one playlist of tracks in a list and drives playback of it through AudioService, with
 * downloads going through AudioCacheService and playlist files through
 * Audio154551_PlaylistManager. A playlist built only from resource arrays is created at once in
 * onCreate; an expandable one is loaded or expanded by the manager service, which hands it back
 * through a static slot and a broadcast picked up by PlaylistManagerReceiver. onStart binds both
 * services and registers the broadcast receivers, and onStop undoes this, so every service and
 * receiver reference is valid only between those two calls. User taps become intents sent to the
 * service's class, and AudioServiceReceiver feeds state, position and title changes back into the
 * seek bar, time views and play/pause buttons. Shuffle and repeat choices live in a shared
 * preferences file that getPlayOrder and getRepeatMode read back whenever a playlist is built or a
 * menu is drawn.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so that a single onClick method serves the play, pause,
 * previous, next, shuffle and repeat controls wired up in onCreate.
 */
public class Audio154551 extends SherlockListActivity implements View.OnClickListener {
   	/**
   	 * Static and shared by all instances; onCreate asks it once, with the key "list", whether the
   	 * action bar's home button should act as "up".
   	 */
   	private static final HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

   	/** Listen for changes to playback in AudioService */
	private AudioServiceReceiver m_audioServiceReceiver;
	/** Listen for ringtones having been set in SetRingtoneService */
	private SetRingtoneReceiver m_setRingtoneReceiver;
	/** Listen for changes to the playlist */
	private PlaylistManagerReceiver m_playlistManagerReceiver;
	/**
	 * Registered in onStart with the cache broadcast actions; its activity field is assigned right
	 * after construction rather than passed to a constructor.
	 */
	private AudioCacheServiceReceiver m_audioCacheServiceReceiver;
	/** Set while a bind to the cache service is in flight or made; onStop() clears it. */
	private boolean cacheBindRequested;
	/** Id of current theme */
	int m_themeId = -1;

	/** Scroll position of the track info dialog */
	int m_infoScrollY;
	/**
	 * Overwritten from PodcastPreferences on every onStart, so this initial value only holds until
	 * the first start.
	 */
	private PlayerType m_playerType = PlayerType.STREAM;

	/** The playlist */
	Playlist m_playlist;
	CacheStore m_cacheStore;
	/** Whether the blinking current time shows on ToggleIndicatorRunnable's next run. */
	boolean blinkVisible;
	/** The seek bar that shows playback progress. */
	SeekBar m_seekBar;
	/** Displays information about the current position in playback. */
	TextView m_currentTimeView;

	/**
	 * Indicates whether the playlist may need to be expanded for streaming
	 * tracks.
	 */
	private boolean m_playlistExpandable;
	/**
	 * onStop cancels it with interruption allowed and drops the reference, so a task never
	 * outlives the visible period.
	 */
	RefreshCacheStatusTask m_refreshTask;

	/**
	 * Indicates that this activity is being shown for the first time, as
	 * opposed to being restored from a saved instance state.
	 */
	boolean m_firstLaunch;

    /**
     * Set when onRetainNonConfigurationInstance() was called; cleared in
     * onPause().
     */
    private boolean m_retainingInstance;
	/** Saved list view state, restored in onResume() */
	private Parcelable m_listState;
	
 	/** Refresh menu item */
	private MenuItem m_refreshItem;

	/**
	 * Indicates that when the action bar is available, the indeterminate
	 * progress spinner should be started.
	 */
	private boolean m_progressWhenReady;

	/** The view shown in the track info dialog */
	private View m_trackInfoView;
	/** Album information for information dialog. */
	String m_infoAlbum;
	/** Artist information for information dialog. */
	String m_infoArtist;
	/** Year information for information dialog. */
	String m_infoYear;
	/** Shoutcast data information for information dialog. */
	String m_infoShoutcast;

 	/** Indicates that the refresh action is shown in the options menu. */
	private boolean m_needRefreshAction;

	/** Indicates that the info dialog shows current track information. */
	boolean m_showingTrackInfo;

	/** Async task for getting track information */
	TrackInfoTask infoTask;

	/** Position of the first list row within the playlist */
	private int offset;

	/** Context menu entries that can be shown */
	private boolean m_ringtoneEnabled = true;
	/**
	 * Like the ringtone and alarm flags, this is checked twice: once when onCreateContextMenu
	 * decides whether to add the entry, and again in onContextItemSelected before acting on it.
	 */
	private boolean m_notificationSoundEnabled = true;
	private boolean m_alarmSoundEnabled = true;
	/**
	 * Controls only the "share" entry of the long-press context menu; the options-menu share
	 * action is governed separately by shareMenuEnabled.
	 */
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;

 	private static boolean enabledFlag = true;

	boolean m_playRequested = false;
	/**
	 * onStop resets this to false together with the unbind from the cache service.
	 */
	boolean cacheBound;
       
 	/** Toast to display text momentarily or continously. */
 	 private Toast toast = null;
	/** Pending track for which metadata is being retrieved. */
	AudioItem pendingItem;
	/** Handler for posting to the main thread */
	private final Handler handler = new Handler();
	
	/** Interface to audio playback service */
	AudioService audioService;
	
	/** True if the activity is bound to the service */
	boolean bound = false;
	
	/** True if binding to the service has been requested */
	private boolean bindRequested = false;

	/** The rate at which the progress should advance, in msec */
	private static final long PROGRESS_ADVANCE_TIME = 1000;
  
	/** Display rotation when the activity was created */
	private int rotation = -1;

    /** Name of the file that holds the saved playlist */
	private static final String m_filename = "Audio154551_playlist.json";

   	/** Connection to the audio service */
 	 private ServiceConnection audioConnection = new PlayerServiceConnectionAlt(this);
 	
   	/**
   	 * Bound to AudioCacheService in onStart and unbound in onStop; cacheService stays null until
   	 * this connection delivers it, so every cache action below checks it first.
   	 */
   	private ServiceConnection legacyConnection = new LegacyCacheServiceConnection(this);

    /**
     * Owns the blinking of the current time while paused: startBlinkingTime starts it and
     * finishProgress stops it and makes the time view visible again.
     */
    ProgressController progressController = new ProgressController(new ToggleIndicatorRunnable(this));
	
	/**
	 * The steps run in a fixed order: the layout must be set before any findViewById, and the
	 * saved state must be read before the playlist is created, because the maximum playlist age
	 * passed to loadPlaylist depends on whether the track info dialog is being restored.
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

    	setContentView(R.layout.audio_list);

    	// Replace the stub view with the default playback controls view.
    	ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
    	// Once a ViewStub has been inflated it is removed from the view tree, so a null lookup
    	// here means the controls are already in place and nothing more is needed.
    	if (stub != null) {
    		stub.setLayoutResource(R.layout.music_controls);
    		// With View.NO_ID, the inflated layout keeps its own id instead of taking one from the
    		// stub.
    		stub.setInflatedId(View.NO_ID);
    		// If inflation yields no view, the stub is hidden so that an empty placeholder does
    		// not take up space.
    		View inflated = stub.inflate();
    		if (inflated != null) {
    	    	TextView trackTitle = (TextView) inflated.findViewById(R.id.track_title);
    	    	if (trackTitle != null) {
    	    		// A colour that fails to parse throws IllegalArgumentException, which is
    	    		// caught so the title keeps the colour set by its layout.
    	    		try {
    	    			trackTitle.setTextColor(ColorParser.parseColor("#bebebe"));
    	    		} catch (IllegalArgumentException ex) {
    	    		}
    	    	}
    		} else {
    			stub.setVisibility(View.GONE);
    		}
    	}
    	
    	// Set up button handlers for the default audio controls
    	if (playButton == null) {
        	playButton = (ImageButton) findViewById(R.id.play);
    	}
    	if (playButton != null) {
    		playButton.setOnClickListener(this);
    	}

    	if (pauseButton == null) {
        	pauseButton = (ImageButton) findViewById(R.id.pause);
    	}
    	if (pauseButton != null) {
    		pauseButton.setOnClickListener(this);
    	}
		ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
		if (prevButton != null) {
			prevButton.setOnClickListener(this);
		}
		ImageButton nextButton = (ImageButton) findViewById(R.id.next);
		if (nextButton != null) {
			nextButton.setOnClickListener(this);
		}
		View shufflebox = findViewById(R.id.indicator_shuffle_box);
		if (shufflebox != null) {
			shufflebox.setOnClickListener(this);
		}

		View repeatbox = findViewById(R.id.indicator_repeat_box);
		if (repeatbox != null) {
			repeatbox.setOnClickListener(this);
		}
		
		// Respect user's theme preference
		if (m_themeId == -1) {
			m_themeId = ActionBarHelper.getThemeId(this);
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// The final argument decides whether the home icon is shown as an "up" affordance; the
			// remaining call applies the user's chosen theme to the bar.
			ActionBarHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, m_themeId);
		}
    	ListView listView = getListView();
    	// Without this registration a long press on a row would not reach onCreateContextMenu.
    	registerForContextMenu(listView);
    	
    	m_backgroundImage = (ImageView) findViewById(R.id.background_image);
    	if (m_backgroundImage != null) {
    		ImageLoader.loadImage(m_backgroundImage, getResources(), R.drawable.audio154551_background_image);
    	}
    	View frosting = findViewById(R.id.background_frosting);
    	if (frosting != null) {
			frosting.setBackgroundColor(0x7f333333); // 50% transparent #333333
    	}
    	
    	// Restore information about the track info dialog, if it was showing
		boolean infoRequested = false;
		// The keys read here mirror those written in onSaveInstanceState; a key that is absent
		// yields null, false or the given default.
		if (savedInstanceState != null) {
			m_showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastHtml = savedInstanceState.getString("LastBad7Html");
			
			pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
			// A restored pending item means a metadata fetch was in progress; either that or an
			// open info dialog counts as an info request, which forces the playlist age limit to
			// zero below.
			infoRequested = (pendingItem != null || m_showingTrackInfo);
			
			// Get info dialog's contents from saved instance
			m_infoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			m_infoTitle = savedInstanceState.getString("TrackInfoTitle");
			m_infoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			m_infoArtist = savedInstanceState.getString("TrackInfoArtist");
			m_infoYear = savedInstanceState.getString("TrackInfoYear");
			m_infoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			m_infoDescription = savedInstanceState.getString("TrackInfoDescription");
					
			statusText = savedInstanceState.getString("StatusText");
			// Re-shows the last status or title text so that a rotation does not blank the title
			// line.
			if (statusText != null) {
				setTrackTitle(statusText);
					
			}
					
			m_progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			m_needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            m_playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// Only a launch without saved state counts as first; updateListAdapter uses this flag to
		// decide whether to start playing track 0.
		m_firstLaunch = (savedInstanceState == null);

    	// When the manager service is already loading or expanding, no new request is sent;
    	// PlaylistManagerReceiver installs the playlist when that work finishes.
    	boolean loading = Audio154551_PlaylistManager.isLoadingOrExpanding(this);
    	
    	// Create the playlist
    	if (!loading) {
        	// Decided from the track type and file arrays; an expandable playlist cannot be shown
        	// straight from resources and needs the manager service.
        	m_playlistExpandable = Playlist.isExpandable(this, R.array.Audio154551_track_types, R.array.Audio154551_track_files);
    		if (m_playlistExpandable) {
    			m_needRefreshAction = true;
    			// DateUtils.DAY_IN_MILLIS is 86,400,000 ms, so on a plain launch a saved playlist
    			// up to one day old is reused, while restoring the info dialog passes 0.
    			long maxAgeMillis = (!m_showingTrackInfo && !infoRequested ? DateUtils.DAY_IN_MILLIS : 0);
    			loadPlaylist(maxAgeMillis);
    		} else {
        		// The non-expandable path builds the whole playlist synchronously from the
        		// resource arrays and the saved play order and repeat mode, then attaches it to
        		// the list right away.
        		m_playlist = new PlaylistBuilder(this)
        			.setName("Audio154551/playlist_623324_598190_154551")
	    			.setTracks(this, R.array.Audio154551_track_files, R.array.Audio154551_track_titles,
	    				R.array.Audio154551_track_descriptions, R.array.Audio154551_track_types)
	    			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
	    			.setPlayOrder(getPlayOrder())
	    			.setRepeatMode(getRepeatMode())
	    			.setOwnerClass(getClass().getName())
	    			.build();
            	updateListAdapter(listView);
    		}
    	} else {
    		// On a fresh launch the expandable flag is computed here; after a restart both flags
    		// were already restored from the bundle above.
    		if (savedInstanceState == null) {
    			m_playlistExpandable = m_needRefreshAction = Playlist.isExpandable(this,
    					R.array.Audio154551_track_types, R.array.Audio154551_track_files);
    		}
    		// Starts the spinner during an expansion; if the menu is not built yet,
    		// showRefreshProgress only remembers the request.
    		if (Audio154551_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
    	
        // Let the volume keys control the music volume.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    	LinearLayout contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
    	// Hands the content layout to AdManager during creation, before the screen set-up that
    	// follows.
    	AdManager.init(this, contentLayout);
    	
    	ScreenHelper.setup(this);
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		if (display != null) {
			rotation = display.getRotation();
		}
	}

	/**
	 * Get the text to display in the "listening to..." form
	 * 
	 * @param item Current track or null if no current track
	 * @return Listening text
	 */
    private String getListeningText(AudioItem item) {
    	// Builds the title plus any album, year and artist in brackets and an optional URI, then
    	// wraps it in the "listening to" string. A null item yields the format with empty text; a
    	// track without a title falls back to its URI and skips the extras and the URI-sharing
    	// step.
    	String text = "";
    	if (item != null) {
    		text = item.getTitle();
    		// An empty title falls back to the URI, and an empty URI to an empty string.
    		if (text == null || text.length() == 0) {
    			text = item.getUri();
    			if (text == null || text.length() == 0) {
    				text = "";
    			} else {
    				text = item.getUri();
    			}
    		} else {
    			String album = item.getAlbum();
    			String year = item.getYear();
    			String artist = item.getArtist();
    			
    			boolean hasAlbum = (album != null && album.length() > 0);
    			boolean hasYear = (year != null && year.length() > 0);
    			boolean hasArtist = (artist != null && artist.length() > 0);
				
    			// Add Album, Year, and Artist if available
    			if (hasAlbum || hasYear || hasArtist) {
    				text += " (";
    				if (hasAlbum) {
    					text += album;
    					if (hasYear) {
    						text += ", " + year;
    					}
    					if (hasArtist) {
    						text += ", " + artist;
    					}
    				} else if (hasYear) {
    					text += year;
    					if (hasArtist) {
    						text += ", " + artist;
    					}
    				} else if (hasArtist) {
    					text += artist;
    				}
    				text += ")";
    			}
    			
    			// Add the track's URI if it should be shown
    			if (item.shouldShareUri()) {
    				if (text.length() > 0) {
    					text += " ";
    				}
    				text += item.getUri();
    			}
    		}
    	}
    	return getString(R.string.listening_to, text);
    }

    // Set ringtone through SetRingtoneService
	private void setRingtone(int listPosition, int ringtoneType) {
    	String state = Environment.getExternalStorageState();
    	if (Environment.MEDIA_MOUNTED.equals(state)) {
    		if (m_playlist != null) {
    			// An index outside the playlist is turned into a null item, which leads to the
    			// "could not get selected item" toast.
    			AudioItem item = (m_playlist.isValidIndex(listPosition)
    					? m_playlist.getItem(listPosition)
    					: null);
    			if (item != null) {
    				// Live streams are refused for every ringtone type, with the type's name in
    				// the message.
    				if (item.getSource().isLiveStream()) {
    					Toast.makeText(
    							this,
    							getString(R.string.unable_to_set_live_stream,
    							getTypeName(ringtoneType)),
    							Toast.LENGTH_LONG).show();
    				} else {
    					// Don't allow ringtones on devices that don't make phone calls
    					if (!isPhone() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
        					Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
        							Toast.LENGTH_LONG).show();
    					} else {
    						Intent intent;
    						intent = new Intent(this, SetRingtoneService.class);
    						intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_ITEM", item);
    						intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_FOLDER", m_playlist.getFolder());
    						intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
    						startService(intent);
    					}
    				}
    			} else {
    				Toast.makeText(this, R.string.error_could_not_get_selected_item,
    						Toast.LENGTH_LONG).show();
    			}
    		} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
    		}
    	} else {
    		// Can't write to external storage; warn the user.
    		String message = getString(R.string.unable_to_set_no_external_storage,
    				getTypeName(ringtoneType));
    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    	}
    }

    /**
     * Start a service that loads the Playlist
     * 
     * @param maxAgeMillis The maximum age of the playlist, if one exists.
     */
    private void loadPlaylist(long maxAgeMillis) {
		// Sends LOAD with the playlist file name and age limit; the manager answers with
		// PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which PlaylistManagerReceiver turns into a
		// call to expandPlaylist.
		Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.action.LOAD",
				null, this, Audio154551_PlaylistManager.class);
		intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", m_filename);
		intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
    }
    
    /** Updates the adapter for the list view after the playlist is loaded. */
    void updateListAdapter(ListView listView) {
    	if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new PlaylistAdapter(this, m_playlist, R.layout.audio_list_row_audio154551));
        	} else {
        		PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        		if (adapter != null) {
            		adapter.setPlaylist(m_playlist);
        		}
        	}
			// Restore scroll position
    		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
    		if (preferences != null) {
        		int start = preferences.getInt("listIndex", 0);
    			int top = preferences.getInt("listTop", 0);
        		// Restores both the first visible row and its pixel offset, so a row partly
        		// scrolled off the top comes back at the same place; without saved values it
        		// scrolls to row 0 at the top.
        		getListView().setSelectionFromTop(start, top);
    		}
    		
    		// If we just created the list, determine whether we're playing this list now
    		if (this.m_firstLaunch && m_playlist != null && audioService != null) {
				boolean currentPlaylistPlaying = m_playlist.isSameAs(audioService.getPlaylist());
				// Auto-play starts when the service is idle, or when it is stopped on a different
				// playlist; a stopped service that already holds this playlist is left alone.
				if (audioService.isIdle() || (audioService.isStopped() && !currentPlaylistPlaying)) {
    				playItem(0);
        		}
				this.m_firstLaunch = false;
    		}
    	}
    }

    /** Title information for information dialog. */
    String m_infoTitle;

	/** The last page whose metadata was requested. */
	volatile String lastHtml;

	/**
	 * Posts retrieved track metadata on the main thread
	 * 
	 * @param item The track the metadata belongs to
	 * @param track The information retrieved about the track
	 */
	void postTrackInfo(final AudioItem item, final LoadedTrack track) {
		infoTask = null; // Make sure the task can be garbage collected
		pendingItem = null; // Don't need track info anymore
		if (handler != null) {
			handler.post(new ShowTrackRunnableAlt(this, item, track));
		}
	}

	/** Stores the information to be shown in the track info dialog. */
	void handleTrackInfo(AudioItem item, LoadedTrack track) {
		if (track != null && track != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			if (track.getSongTitle().length() > 0) {
				m_infoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
			} else {
				m_infoTitle = item.getTitle();
			}
			m_infoShoutcast = new StringBuilder()
					.append(track.getStatus() != 0
							? getString(R.string.metadata_status_online)
							: getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners,
							track.getCurrentListeners(), track.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, track.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, track.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, track.getBitrate()))
					.toString();
		} else {
			m_infoTitle = item.getTitle();
			m_infoShoutcast = "";
		}
		m_infoArtist = "";
		m_infoAlbum = "";
		m_infoYear = "";
		m_infoDescription = item.getDescription();
	}

	/** Returns true if the file for the given URI is in the audio cache. */
	boolean isCached(String uri) {
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * Makes the audio service's playlist follow the given playlist, keeping
	 * the current track where possible.
	 */
	void syncPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			Playlist currentPlaylist = audioService.getPlaylist();
			if (currentPlaylist != null) {
				Playlist.prepare();
				if (!currentPlaylist.isSameAs(m_playlist)) {
					if (!currentPlaylist.isSameAs(playlist)) {
						return;
					}
					// The service playlist's own index is trusted only if it points at the item
					// the service is actually on; otherwise the current item is searched for in
					// the new playlist.
					int index = currentPlaylist.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameItem(currentPlaylist.getItem(index),
							audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							index = playlist.indexOf(currentItem);
							// Falls back to matching by URI when the lookup by item fails, for
							// example after a reload has produced new item objects for the same
							// tracks.
							if (index == -1) {
								index = playlist.indexOfUri(currentItem.getUri());
							}
						} else {
							index = -1;
						}
					}
					// An index of -1 or one outside the new playlist leaves that playlist's
					// current index unchanged.
					if (playlist.isValidIndex(index)) {
						playlist.setCurrentIndex(index);
					}
				}
				// Copies the player state into the new playlist so the list rows show the same
				// playing or paused state.
				playlist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Called when the user presses the BACK button.
	 */
	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Handles play, pause, prev, next, stop, shuffle and repeat taps.
	 * 
	 * @param v View that was clicked
	 */
	@Override
    public void onClick(View v) {
    	if (v != null) {
    		int id = v.getId();
			if (id == R.id.play) { // Play the current group
				if (audioService != null) {
					audioService.setPlaylist(m_playlist);
					audioService.syncPlaylist();
					// The intent is built from the service's own action string and class, so it
					// reaches whichever service instance is bound.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX",
							(m_playlist != null) ? m_playlist.getCurrentIndex() : 0);
					intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (id == R.id.pause) { // Pause the current group
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (id == R.id.prev) { // Move to the previous track
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (m_playlist != null) {
						m_playlist.previous();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) { // Move to the next track
				if (isCurrentPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (m_playlist != null) {
						m_playlist.moveToNext(AdvanceReason.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				// Change shuffle mode
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (id == R.id.indicator_repeat_box) {
				// Change repeat mode
				switch (getRepeatMode()) {
				case OFF:
     				setRepeatMode(RepeatMode.ONE_TRACK,
						getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS,
							getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF,
							getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
    	}
    }
  
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean result;
		int listPosition = item.getItemId();
		
		// An id of -1 is treated as not coming from a row, so it goes straight to the default
		// handling.
		if (listPosition != -1) {
			listPosition = offset + listPosition;
			switch (item.getGroupId())
			{
	        	case 1: // Ringtone
	        		if (m_ringtoneEnabled) {
	        			setRingtone(listPosition, RingtoneManager.TYPE_RINGTONE);
	        		}
	        	break;
	        	
	        	case 2: // Notification sound
	        		if (m_notificationSoundEnabled) {
	        			setRingtone(listPosition, RingtoneManager.TYPE_NOTIFICATION);
	        		}
	        	break;
	        	
	        	case 3: // Alarm sound
	        		if (m_alarmSoundEnabled) {
	        			setRingtone(listPosition, RingtoneManager.TYPE_ALARM);
	        		}
	        	break;
	        	
	        	case 4: // Share
		        	if (shareEnabled) {
		    			Intent shareIntent = null;
		    			if (m_playlist != null) {
		    				AudioItem audioItem = m_playlist.getItem(listPosition);
		    				if (audioItem != null) {
		    					String currentTrack = getListeningText(audioItem);
		    					if (currentTrack.length() == 0) {
		    						currentTrack = this.getString(R.string.listening_to,
		    								ActionBarHelper.getAppName(this, m_themeId));
		    					}
		    			    	shareIntent = new Intent(Intent.ACTION_SEND);
		    			    	shareIntent.setType("text/plain");
		    			    	shareIntent.putExtra(Intent.EXTRA_TEXT, currentTrack);
		    				} else {
			    	    		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		    				}
		    			} else {
		    				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		    			}
		    			
		    			if (shareIntent != null) {
		    				startActivity(shareIntent);
		    			}
		        	}
		        	break;

		        case 6: // Track info
		        	if (m_playlist != null) {
		        		AudioItem audioItem = m_playlist.getItem(listPosition);
		        		if (audioItem != null) {
		        			// The item is recorded before the dialog is shown, because
		        			// onPrepareDialog reads pendingItem to decide which fetch to start.
		        			pendingItem = audioItem;
		        			showDialog(DOWNLOADING_TRACK_INFO_DIALOG);
		        		}
		        	}
		        	break;

	        	case 11: // Download and play
	        		if (m_playlist != null) {
	        			AudioItem audioItem = m_playlist.getItem(listPosition);
	        			// Only cacheable, non-live tracks are downloaded. With the cache service
	        			// bound the request goes to it directly and the break leaves the switch;
	        			// otherwise a DOWNLOAD intent starts the service with AUTOPLAY true.
	        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
	        				if (cacheService != null) {
	        					// The third argument is true here and false in the plain download
	        					// case below, matching the AUTOPLAY extra each case puts in its
	        					// fallback intent.
	        					cacheService.download(audioItem.getUri(), false, true);
	        					break;
	        				}
	        				Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD",
	        						null, getApplicationContext(), AudioCacheService.class);
	        				intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
	        				intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", true);
	        				startService(intent);
	        			}
	        		}
	        		break;

	        	case 12: // Download
	        		if (m_playlist != null) {
	        			AudioItem audioItem = m_playlist.getItem(listPosition);
	        			if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
	        				if (cacheService != null) {
	        					cacheService.download(audioItem.getUri(), false, false);
	        					break;
	        				}
	        				Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD",
	        						null, getApplicationContext(), AudioCacheService.class);
	        				intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
	        				intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", false);
	        				startService(intent);
	        			}
	        		}
	        		break;

	        	case 13: // Cancel download
	        		if (m_playlist != null && cacheService != null) {
	        			AudioItem audioItem = m_playlist.getItem(listPosition);
	        			if (audioItem != null) {
	        				cacheService.cancelDownload(audioItem.getUri());
	        			}
	        		}
	        		break;

		        case 14:
		        	playItem(listPosition);
		        	break;

		        case 15:
		        	playItem(listPosition);
		        	break;

		        case 16: // Pause
		        	// Pausing applies only when the service holds this playlist and the row is its
		        	// current track; autoplay is turned off before the pause action is sent.
		        	if (audioService != null && m_playlist != null &&
		        			m_playlist.isSameAs(audioService.getPlaylist()) &&
			        		m_playlist.isCurrentIndex(listPosition)) {
		        		audioService.syncPlaylist();
			        	audioService.setAutoPlay(false);
			        	Intent intent = new Intent(audioService.getPauseAction(), null,
			        			this, audioService.getClass());
			        	startService(intent);
		        	}
		        	break;
		        
		        case 17: // Stop
		        	if (audioService != null && m_playlist != null &&
		        			m_playlist.isSameAs(audioService.getPlaylist()) &&
			        		m_playlist.isCurrentIndex(listPosition)) {
		        		audioService.syncPlaylist();
			        	audioService.setAutoPlay(false);
			        	Intent intent = new Intent(audioService.getStopAction(), null,
			        			this, audioService.getClass());
			        	startService(intent);
		        	}
		        	break;

		        case 18: // Rewind the track to the start
		        	// For the current track of the playing list, the service seeks to 0 and any
		        	// cached progress is reset; for other rows only the cached progress is reset,
		        	// which needs a bound cache service. The rows are redrawn only if something
		        	// changed.
		        	if (audioService != null && m_playlist != null) {
		        		boolean changed;
		        		if (m_playlist.isSameAs(audioService.getPlaylist()) &&
		        				m_playlist.isCurrentIndex(listPosition)) {
		        			audioService.syncPlaylist();
		        			audioService.setAutoPlay(false);
		        			audioService.seekTo(0);
		        			if (cacheService != null) {
		        				cacheService.setProgress(m_playlist.getUri(listPosition), 0);
		        			}
		        			changed = true;
		        		} else if (cacheService != null) {
		        			cacheService.setProgress(m_playlist.getUri(listPosition), 0);
		        			changed = true;
		        		} else {
		        			changed = false;
		        		}
		        		if (changed) {
		        			BaseAdapter adapter = (BaseAdapter) getListAdapter();
		        			if (adapter != null) {
		        				adapter.notifyDataSetChanged();
		        			}
		        		}
		        	}
		        	break;

	        	case 19: // Delete from the cache
	        		if (m_playlist != null) {
	        			AudioItem audioItem = m_playlist.getItem(listPosition);
	        			if (audioItem != null) {
	        				if (cacheService != null) {
	        					cacheService.deleteCache(audioItem.getUri());
	        					break;
	        				}
	        				Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE",
	        						null, getApplicationContext(), AudioCacheService.class);
	        				intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
	        				startService(intent);
	        			}
	        		}
	        		break;

	        	default:
	        		// Unknown groups return the default result at once and skip the result = true
	        		// below.
	        		return super.onContextItemSelected(item);
	        }
			result = true;
		} else {
			result = super.onContextItemSelected(item);
		}
		return result;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int listPosition = info.position + offset;
		if (m_playlist != null && m_playlist.isValidIndex(listPosition)) {
			AudioItem item = m_playlist.getItem(listPosition);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (m_ringtoneEnabled && isPhone()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (m_notificationSoundEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (m_alarmSoundEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG:
			m_trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(m_trackInfoView)
					.setPositiveButton(android.R.string.ok, new DismissClickListener(this))
					.setOnCancelListener(new DismissCancelListener(this))
					.create();
			break;
		case DOWNLOADING_TRACK_INFO_DIALOG:
			{
				ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
				break;
			}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

    /**
	 * Toast to display text momentarily or continously.
	 * 
	 * @param text Text to display.
	 */
    private void showToast(String text) {
    	if (text != null && text.length() > 0) {
    		if (toast == null) {
        		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
        		toast.setText(text);
        		toast.show();
    		}
    	}
    }

    /** Get string for ringtone type for use in error message to user */
    private String getTypeName(int type) {
    	String text = "";
    	switch (type)
    	{
    		case RingtoneManager.TYPE_RINGTONE:
    			text = getString(R.string.ringtone);
    		break;
	    	case RingtoneManager.TYPE_NOTIFICATION:
				text = getString(R.string.notification_sound);
			break;
	    	case RingtoneManager.TYPE_ALARM:
				text = getString(R.string.alarm_sound);
			break;
	    	default:
	    		throw new IllegalArgumentException("Invalid type: " + type);
    	}
    	return text;
    }

    /** Shows the track's total time. */
	private TextView m_totalTimeView;
	/** Shows the track title or status text. */
	private TextView m_titleView;

	/** Shows the track's total time; not necessarily accurate */
    private void setTotalTime(String elapsed) {
		if (m_totalTimeView == null) {
	    	m_totalTimeView = (TextView) findViewById(R.id.time_total);
		}
		if (m_totalTimeView != null) {
			m_totalTimeView.setText(elapsed);
		}
	}

	/** Shows the track's current time */
    final void setCurrentTime(String elapsed) {
		if (m_currentTimeView == null) {
	    	m_currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (m_currentTimeView != null) {
			m_currentTimeView.setText(elapsed);
		}
	}
    
    /** Starts expanding the playlist in Audio154551_PlaylistManager. */
	final void expandPlaylist() {
    	int sourceResId = R.array.Audio154551_track_files;
       	int descResId = R.array.Audio154551_track_descriptions;
       	int titleResId = R.array.Audio154551_track_titles;
       	int typeResId = R.array.Audio154551_track_types;

		Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.action.EXPAND",
				null, getApplicationContext(), Audio154551_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this)
			.setName("Audio154551/playlist_623324_598190_154551")
			.setLoadMode(PlaylistLoadMode.AUTOMATIC)
			.setPlayOrder(getPlayOrder())
			.setRepeatMode(getRepeatMode())
			.setOwnerClass(getClass().getName())
			.build();
		if (playlist != null) {
			Audio154551_PlaylistManager.setCurrentPlaylist(playlist);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", sourceResId);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", titleResId);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", descResId);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", typeResId);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", m_filename);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
	    	showRefreshProgress();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
        	// If no playlist could be built, the list is rebuilt from whatever m_playlist already
        	// holds, so the screen keeps showing the earlier list.
        	updateListAdapter(getListView());
		}
    }

    /** Shows the track title or status text */
    final void setTrackTitle(String text) {
    	this.statusText = text;
		if (m_titleView == null) {
	    	m_titleView = (TextView) findViewById(R.id.track_title);
		}
		if (m_titleView != null) {
			m_titleView.setText(text);
		}
	}
    
    /** Gets the current repeat mode */
   	final RepeatMode getRepeatMode() {
   		RepeatMode mode = null;
    	
   		SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity",
   				MODE_PRIVATE);
    	if (preferences != null) {
    		String repeatMode = preferences.getString("REPEAT_MODE",
    				RepeatMode.OFF.name());
    		mode = RepeatMode.valueOf(repeatMode);
    	}
    	if (mode == null) {
    		if (m_playlist != null) {
    			mode = m_playlist.getRepeatMode();
    		} else if (audioService != null) {
				mode = audioService.getRepeatMode();
    		} else {
    			mode = RepeatMode.OFF;
    		}
    	}
    	return mode;
    }

    /** Gets the current playback order */
  	final PlayOrder getPlayOrder() {
   		PlayOrder order = null;

   		SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity",
   				MODE_PRIVATE);
   	    if (preferences != null) {
   	    	String playlistMode = preferences.getString("PLAYLIST_MODE",
   	    			PlayOrder.SEQUENTIAL.name());
   	    	order = PlayOrder.valueOf(playlistMode);
   	    }
    	if (order == null) {
    		if (m_playlist != null) {
    			order = m_playlist.getPlayOrder();
    		} else if (audioService != null) {
				order = audioService.getPlayOrder();
    		} else {
    			order = PlayOrder.SEQUENTIAL;
    		}
    	}
   		return order;
   	}

  	/**
	 * Save the scroll position and playlist position of this group for the next time it is
	 * launched.
	 */
	private void savePreferences() {
		int listIndex = getListView().getFirstVisiblePosition();
		View item = getListView().getChildAt(0);
		int listTop = (item == null) ? 0 : item.getTop();
	
   		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
   		if (preferences != null) {
   			SharedPreferences.Editor editor = preferences.edit();
   			if (editor != null) {
 	   			editor.putInt("listIndex", listIndex);
 	   			editor.putInt("listTop", listTop);
 	   			// Remember the playing state of this playlist
 	    		if (m_playlist != null) {
 	    			editor.putString("playerState", m_playlist.getPlayerState().name());
 	    			editor.putInt("currentTrack", m_playlist.getCurrentIndex());
 	    		}
 	   			editor.commit();
   			}
   		}
	}
	   /**
	 * Returns true if the playlist that is displayed in the list is also
	 * playing in the audio player.
	 * 
	 * @return True if the playlist is also playing
	 */
	final boolean isCurrentPlaylistPlaying() {
		boolean isplaying = (audioService != null && m_playlist != null &&
    			m_playlist.isSameAs(audioService.getPlaylist()));
 		return isplaying;
	}

	/** Reset progress when finished */
    void finishProgress() {
    	if (progressController != null && m_currentTimeView != null) {
    		progressController.stop();
    		m_currentTimeView.setVisibility(View.VISIBLE);
    	}
    }

    /** Determines whether the current device is a phone. */
	private boolean isPhone() {
    	TelephonyManager telephony = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	return telephony == null || telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Create an intent that shares the message "listening to ...".
     * 
     * @return An intent that shares the current track
     */
    private Intent createShareIntent() {
    	String currentTrack = "";
    	if (audioService != null && audioService.hasTrack()) {
    		String trackName = audioService.getNowPlayingText();
    		if (trackName != null && trackName.length() > 0 &&
    				!trackName.equals(getString(R.string.no_track))) {
    			currentTrack = getString(R.string.listening_to, trackName);
    		}
    		AudioItem currentItem = audioService.getCurrentItem();
    		if (currentItem != null && currentItem.shouldShareUri()) {
    			if (currentTrack.length() > 0) {
    				currentTrack += " ";
    			}
    			currentTrack += currentItem.getUri();
    		}
    	} else if (m_playlist != null && m_playlist.getCurrentIndex() != -1) {
    		currentTrack = getListeningText(m_playlist.getCurrentItem());
    	}
    	if (currentTrack.length() == 0) {
    		currentTrack = this.getString(R.string.listening_to,
    				ActionBarHelper.getAppName(this, m_themeId));
    	}
    	Intent intent = new Intent(Intent.ACTION_SEND);
    	intent.setType("text/plain");
    	intent.putExtra(Intent.EXTRA_TEXT, currentTrack);
        return intent;
	}
   	
	/** Shows the progress spinner in the refresh action */
	private void showRefreshProgress() {
		if (m_refreshItem != null) {
	        m_refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        m_progressWhenReady = false;
		} else {
			m_progressWhenReady = true;
		}
	}

	/** Resets the seek bar and the current time */
   void resetSeekBar() {
	   if (m_seekBar == null) {
		   m_seekBar = (SeekBar) findViewById(R.id.seekbar);
	   }
	   if (m_seekBar != null) {
		   m_seekBar.setProgress(0);
	   }
	   setCurrentTime("0:00");
}
   
	/** Hide the "loading playlist" indicator */
	final void hideRefreshProgress() {
		if (m_refreshItem != null) {
	        m_refreshItem.setActionView(null);
		}
        m_progressWhenReady = false;
	}

	/** Updates the seek bar and time views from the audio service */
	final void refreshPlayback() {
		m_seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (m_seekBar != null) {
			if (audioService != null && isCurrentPlaylistPlaying()) {
				m_seekBar.setEnabled(true);
				if (audioService.hasTrack()) {
		        	m_seekBar.setMax(audioService.getDuration());
		        	// The title is taken from the service only when the cached view reference is
		        	// null, which playItem and onStop cause on purpose so a new track's title is
		        	// picked up.
		        	if (m_titleView == null) {
		    			setTrackTitle(audioService.getNowPlayingText());
		        	}
		        	int seekPosition = audioService.getPosition();
		        	if (seekPosition != -1) {
		        		m_seekBar.setProgress(seekPosition);
		        		setCurrentTime(TimeFormat.format(seekPosition));
		        	} else {
		        		m_seekBar.setProgress(0);
		        		setCurrentTime("0:00");
		        	}
		        	int durationMillis = audioService.getDuration();
		        	if (durationMillis != -1) {
		        		setTotalTime(TimeFormat.format(durationMillis));
		        	} else {
		        		setTotalTime("0:00");
		        	}
	        		if (audioService.isPlaying()) {
	        			m_seekBar.postDelayed(progressRunnable, PROGRESS_ADVANCE_TIME);
	        		}
				} else {
					m_seekBar.setProgress(0);
				}
				m_seekBar.setOnSeekBarChangeListener(new SeekListenerAlt(this));
				updateControls(audioService.isPlaying());
			} else {
				m_seekBar.setEnabled(false);
			}
		}
	}

	/** Save the current playlist so that it doesn't have to be expanded again. */
	final void savePlaylistFile() {
		Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.action.SAVE",
				null, this, Audio154551_PlaylistManager.class);
		intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", m_filename);
		Audio154551_PlaylistManager.setCurrentPlaylist(m_playlist);
		startService(intent);
	}

 	/** Play button, shown by updateControls() */
 	private ImageButton playButton;
 	/** Pause button, shown by updateControls() */
 	private ImageButton pauseButton;

	/** Blinks the current time, as the player is paused */
	void startBlinkingTime() {
		if (progressController != null) {
			progressController.start();
		}
	}

	/** Show the correct mode icons on the main view */
   	void refreshModes() {
		// Change shuffle icon
  		updateShuffleIcon(getPlayOrder());
		// Change repeat icon
   		updateRepeatIcon(getRepeatMode());
   	}

	/** Change shuffle icon */
	private void updateShuffleIcon(PlayOrder shuffle) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_shuffle);
		if (icon != null) {
			switch (shuffle) {
			case SEQUENTIAL:
    			icon.setImageDrawable(getResources()
    					.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
    			icon.setImageDrawable(getResources()
    					.getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
    			icon.setImageDrawable(getResources()
    					.getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			}
		}
	}

	 /** Change repeat icon */
	private void updateRepeatIcon(RepeatMode repeat) {
		ImageView icon = (ImageView) findViewById(R.id.indicator_repeat);
		if (icon != null) {
			switch (repeat) {
			case OFF:
				icon .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				icon .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				icon .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				icon .setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			 	break;
			}
		}
	}

	/**
	 * Applies the order to this playlist, shuffling it when turned on, and to the service's
	 * playlist. That playlist is shuffled only when hasSameOrder reports it differs from this one,
	 * or when there is no local playlist. The choice is saved as PLAYLIST_MODE; the menu callers
	 * pass null, so they show no toast.
	 */
	private void setPlayOrder(PlayOrder shuffle, String message) {
		// Change shuffle mode for playlist and audio service
		if (m_playlist != null) {
			m_playlist.setPlayOrder(shuffle);
			if (shuffle == PlayOrder.SHUFFLE) {
				m_playlist.shuffle();
			}
		}

		Playlist currentPlaylist = null;
    	if (audioService != null) {
    		currentPlaylist = audioService.getPlaylist();
    	}
		if (currentPlaylist != null) {
			currentPlaylist.setPlayOrder(shuffle);
			if (shuffle == PlayOrder.SHUFFLE) {
				if (m_playlist != null) {
					if (!currentPlaylist.hasSameOrder(m_playlist)) {
						currentPlaylist.shuffle();
					}
				} else {
					currentPlaylist.shuffle();
				}
			}
		}
		// Change shuffle icon
		updateShuffleIcon(shuffle);
		
		// Save user's new preference
		SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity",
				MODE_PRIVATE);
	    if (preferences != null) {
	    	SharedPreferences.Editor editor = preferences.edit();
	    	if (editor != null) {
	    		editor.putString("PLAYLIST_MODE", shuffle.name());
	    		editor.commit();
	    	}
	    }
		
		if (message != null && message.length() > 0) {
			showToast(message);
		}
	}

	   /**
	    * Applies the mode to the service and to this playlist, updates the icon and saves
	    * REPEAT_MODE, so getRepeatMode returns it from then on.
	    */
	   private void setRepeatMode(RepeatMode repeat, String message) {
			// Change repeat mode for audio service
	    	if (audioService != null) {
	    		audioService.setRepeatMode(repeat);
	    	}
			if (m_playlist != null) {
				m_playlist.setRepeatMode(repeat);
			}
			// Change repeat icon
			updateRepeatIcon(repeat);
			
			// Save user's new preference
			SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity",
					MODE_PRIVATE);
		    if (preferences != null) {
		    	SharedPreferences.Editor editor = preferences.edit();
		    	if (editor != null) {
		    		editor.putString("REPEAT_MODE", repeat.name());
		    		editor.commit();
		    	}
		    }
			if (message != null && message.length() > 0) {
				showToast(message);
			}
	    }

	/** Shows either the play or the pause button. */
	void updateControls(boolean isPlaying) {
		boolean currentPlaylist = (isPlaying && isCurrentPlaylistPlaying());
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (currentPlaylist) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (currentPlaylist) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Advances the seek bar while playing */
	Runnable progressRunnable = new ProgressUpdateRunnable(this);
	
   	/** Returns true if the page differs from the last one requested */
    boolean isNewHtml(String currentHtml) {
    	return (currentHtml != null && !currentHtml.equals(lastHtml));
    }
    
	/** Play a specific track in the playlist when an item is tapped or clicked */
	void playItem(int listPosition) {
		if (m_playlist != null) {
			m_playlist.setCurrentIndex(listPosition);
		}
		AudioItem item = (AudioItem) getListAdapter().getItem(listPosition);
		if (item != null && audioService != null) {
	    	// Play from the position in the group that was clicked
	    	audioService.setPlaylist(m_playlist);
	    	audioService.syncPlaylist();
	    	audioService.setAutoPlay(false);
	    	Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	     	intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", listPosition);
	     	startService(intent);
	    	m_titleView = null;
	    	// If we're not bound yet, then bind to the service.
	    	if (!bound) {
	    		bindRequested = true;
	    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
	    	} else {
	    		refreshPlayback();
	    	}
		}
   }

	/** Creates the options menu. */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		
		if (shareMenuEnabled) {
			MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider)
						item.getActionProvider();
				if (shareActionProvider != null) {
					Intent intent;
					String historyFile = "share_history.xml";
					shareActionProvider.setShareHistoryFileName(historyFile);
					intent = createShareIntent();
					shareActionProvider.setShareIntent(intent); 
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		
		inflater.inflate(R.menu.default_options_menu, menu);

		if (m_needRefreshAction) {
			m_refreshItem = menu.findItem(R.id.refresh);
			if (m_progressWhenReady) {
				showRefreshProgress();
			}
		} else {
			m_refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
		if (infoTask != null) {
			infoTask.cancel(true);
			infoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (m_backgroundImage != null) {
			m_backgroundImage.setImageDrawable(null);
			m_backgroundImage.setBackgroundDrawable(null);
			m_backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		int listPosition = offset + position;
		if (listPosition >= 0) {
			playItem(listPosition);
		}
		super.onListItemClick(listView, view, position, id);
	}

	/** Handles options menu selections. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
	
		switch (item.getItemId()) {
		case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(),
						null, this, audioService.getClass());
				startService(intent);
			}
			result = true;
			break;

		case R.id.refresh:
			savePreferences();
			expandPlaylist();
			result = true;
			break;
			
	       case R.id.shuffle_mode_on:
	    	   setPlayOrder(PlayOrder.SHUFFLE, null);
	    	   break;
	       case R.id.shuffle_mode_off:
	    	   setPlayOrder(PlayOrder.SEQUENTIAL, null);
	    	   break;    	 
	       case R.id.repeat_mode_off:
	        	if (m_playlist != null) {
		    		setRepeatMode(RepeatMode.OFF, null);
					result = true;
	        	}
	        	break;
	       case R.id.repeat_mode_single:
	        	if (m_playlist != null) {
		    		setRepeatMode(RepeatMode.ONE_TRACK, null);
					result = true;
	        	}
	        	break;
	       case R.id.repeat_mode_all:
	        	if (m_playlist != null) {
		    		setRepeatMode(RepeatMode.ALL_TRACKS, null);
					result = true;
	        	}
	        	break;
	       case R.id.goto_current_track:
	    	    Toast.makeText(this, R.string.no_current_track,
	    	    		Toast.LENGTH_LONG).show();
				result = true;
			break;
			
		case R.id.share:
			Intent intent = createShareIntent();
			startActivity(intent);
			result = true;
			break;
		}
		if (!result) {
			result = ActionBarHelper.handleOptionsItem(this, item);
		}
		if (!result) {
			result = super.onOptionsItemSelected(item);
		}
		
		return result;
	}

	/** Saves the list position */
	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
	    savePreferences();
	    m_retainingInstance = false;
	}
 
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == TRACK_INFO_DIALOG) {
			// Show metadata, if it is available
			if (m_showingTrackInfo && m_trackInfoView != null) {
				// Update track information
		    	TextView headingView = (TextView) m_trackInfoView.findViewById(R.id.title_text);
		    	if (headingView != null) {
					if (m_infoTitle != null && m_infoTitle.length() > 0) {
						headingView.setText(m_infoTitle);
					} else {
						headingView.setText(getString(R.string.track_has_no_title));
					}
		    	}

		    	View artistHeadingView = m_trackInfoView.findViewById(R.id.artist_heading);
		    	View artistLineView = m_trackInfoView.findViewById(R.id.artist_line);
				TextView artistView = (TextView) m_trackInfoView.findViewById(R.id.artist_text);
				if (m_infoArtist != null && m_infoArtist.length() > 0) {
		    		if (artistHeadingView != null) {
	    				artistHeadingView.setVisibility(View.VISIBLE);
	    			}
		    		if (artistLineView != null) {
	    				artistLineView.setVisibility(View.VISIBLE);
		    		}
		    		if (artistView != null) {
	    				artistView.setText(m_infoArtist);
		    			artistView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (artistHeadingView != null) {
	    				artistHeadingView.setVisibility(View.GONE);
		    		}
		    		if (artistLineView != null) {
	    				artistLineView.setVisibility(View.GONE);
		    		}
		    		if (artistView != null) {
	    				artistView.setVisibility(View.GONE);
		    		}
		    	}
				
		    	View albumHeadingView = m_trackInfoView.findViewById(R.id.album_heading);
		    	View albumLineView = m_trackInfoView.findViewById(R.id.album_line);
				TextView albumView = (TextView) m_trackInfoView.findViewById(R.id.album_text);
				if (m_infoAlbum != null && m_infoAlbum.length() > 0) {
		    		if (albumHeadingView != null) {
	    				albumHeadingView.setVisibility(View.VISIBLE);
		    		}
		    		if (albumLineView != null) {
	    				albumLineView.setVisibility(View.VISIBLE);
		    		}
		    		if (albumView != null) {
	    				albumView.setText(m_infoAlbum);
		    			albumView.setVisibility(View.VISIBLE);
		    		}
		    	} else {
		    		if (albumHeadingView != null) {
	    				albumHeadingView.setVisibility(View.GONE);
		    		}
		    		if (albumLineView != null) {
	    				albumLineView.setVisibility(View.GONE);
		    		}
		    		if (albumView != null) {
	    				albumView.setVisibility(View.GONE);
		    		}
		    	}
				
				View yearHeadingView = m_trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = m_trackInfoView.findViewById(R.id.year_line);
				TextView yearView = (TextView) m_trackInfoView.findViewById(R.id.year_text);
				if (m_infoYear != null && m_infoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}
					if (yearView != null) {
						yearView.setText(m_infoYear);
						yearView.setVisibility(View.VISIBLE);
					}
		    	} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}
					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}
					if (yearView != null) {
						yearView.setVisibility(View.GONE);
					}
		    	}
				
				View shoutcastHeadingView = m_trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = m_trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastView = (TextView) m_trackInfoView.findViewById(R.id.shoutcast_text);
				if (m_infoShoutcast != null && m_infoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}
					if (shoutcastView != null) {
						shoutcastView.setText(m_infoShoutcast);
						shoutcastView.setVisibility(View.VISIBLE);
					}
		    	} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}
					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}
					if (shoutcastView != null) {
						shoutcastView.setVisibility(View.GONE);
					}
		    	}
				
				View descHeadingView = m_trackInfoView.findViewById(R.id.description_heading);
				View descLineView = m_trackInfoView.findViewById(R.id.description_line);
				TextView descView = (TextView) m_trackInfoView.findViewById(R.id.description_text);
				if (m_infoDescription != null && m_infoDescription.length() > 0) {
		    		if (descHeadingView != null) {
	    				descHeadingView.setVisibility(View.VISIBLE);
		    		}
		    		if (descLineView != null) {
	    				descLineView.setVisibility(View.VISIBLE);
		    		}
					if (descView != null) {
						descView.setText(m_infoDescription);
						descView.setVisibility(View.VISIBLE);
		
						ScrollView scrollView = (ScrollView) m_trackInfoView
								.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// Posted so that the scroll happens after the dialog has been laid out
							// with the new text.
							scrollView.post(new ScrollToBottomRunnable(this, scrollView));
						}
					}
		    	} else {
		    		if (descHeadingView != null) {
	    				descHeadingView.setVisibility(View.GONE);
		    		}
		    		if (descLineView != null) {
	    				descLineView.setVisibility(View.GONE);
		    		}
		    		if (descView != null) {
	    				descView.setVisibility(View.GONE);
		    		}
		    	}
			}
		} else if (id == DOWNLOADING_TRACK_INFO_DIALOG) {
			// With no pending item, for example after a restore without one, an error message is
			// posted instead of a fetch.
			AudioItem item = pendingItem;
			if (item != null) {
				if (item.getSource().isLiveStream()) {
					// Download metadata from the stream
					if (isNewHtml(item.getUri())) {
			        	pendingItem = item;
						TrackLoadCallback callback = new TrackLoadCallback(this, item);
						MetadataTask2 task = new MetadataTask2(callback);
						infoTask = task;
						task.execute(item.getUri());
					} else {
						postTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingItem = item;
					TrackInfoCallback2 callback = new TrackInfoCallback2(this, item);
					if (item.isAsset()) {
						MetadataTask metadataTask = new MetadataTask(callback);
						infoTask = metadataTask;
			    		try {
							String hdpiPath = item.getUri();
							String musicRoot = m_playlist != null ? m_playlist.getFolder() : null;
							// The asset path joins the playlist folder and the item URI, for
							// example folder "music" and "a.mp3" give "music/a.mp3"; an empty or
							// missing folder uses the URI alone.
							String path = (musicRoot != null && ! "".equals(musicRoot) ?
									musicRoot + "/" + hdpiPath : hdpiPath);
							AssetFileDescriptor descriptor = getAssets().openFd(path);
							metadataTask.execute(descriptor);
						} catch (IOException e) {
							e.printStackTrace();
							infoTask = null;
							pendingItem = null;
							if (handler != null) {
					    		handler.post(new ShowTrackInfoRunnable(this, item));
							}
						}
					} else {
						StreamTask streamTask = new StreamTask(callback);
						infoTask = streamTask;
						streamTask.execute(item.getUri());
					}
		    	}
			} else {
				if (handler != null) {
		    		handler.post(new ShowTrackInfoErrorRunnable(this));
				}
			}
        }
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
		if (shuffleItem != null) {
			SubMenu subMenu = shuffleItem.getSubMenu();
			if (subMenu != null) {
				MenuItem checkedItem = subMenu.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL
						? R.id.shuffle_mode_off
						: R.id.shuffle_mode_on);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
		if (repeatItem != null) {
			SubMenu subMenu = repeatItem.getSubMenu();
			if (subMenu != null) {
				int checkedId;
				switch (getRepeatMode()) {
				case OFF:
					checkedId = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					checkedId = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					checkedId = R.id.repeat_mode_all;
					break;
				default:
					checkedId = R.id.repeat_mode_off;
					break;
				}
				MenuItem checkedItem = subMenu.findItem(checkedId);
				if (checkedItem != null) {
					checkedItem.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/** Reload the playlist if it may have changed. */
	@Override
	protected void onRestart() {
		super.onRestart();
		
		if (m_playlistExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Audio154551_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
	    		expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
	    		loadPlaylist(DateUtils.DAY_IN_MILLIS);
	    	}
	    }
	}

	/** Restore list scroll position */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Restore the list view's selected item
		m_listState = savedInstanceState.getParcelable("listState");
	}

	/** Restore the list view's state. */
	@Override
	protected void onResume() {
		super.onResume();

		if (m_listState != null) {
	        getListView().onRestoreInstanceState(m_listState);
	        m_listState = null;
		}
		
		AdManager.onResume(this);
	}

	@Override
    public Object onRetainNonConfigurationInstance() {
		m_retainingInstance = true;
		return super.onRetainNonConfigurationInstance();
	}

	/** Save the list scroll position and the track info dialog contents */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		
		// Save the list view's selected item
		m_listState = getListView().onSaveInstanceState();
		bundle.putParcelable("listState", m_listState);
		
		// Track info is being retrieved
		if (pendingItem != null) {
			bundle.putParcelable("GettingTrackInfo", pendingItem);
		}
    	bundle.putString("LastBad7Html", lastHtml);
		
		// Save dialog box contents when showing current track info
		bundle.putBoolean("ShowingTrackInfo", m_showingTrackInfo);
		if (m_showingTrackInfo && m_trackInfoView != null) {
			View infoScrollView = m_trackInfoView.findViewById(R.id.scrollview);
			if (infoScrollView != null) {
				m_infoScrollY = infoScrollView.getScrollY();
				bundle.putInt("TrackInfoScrollY", m_infoScrollY);
			}
		}
		
		bundle.putString("TrackInfoTitle", m_infoTitle);
		bundle.putString("TrackInfoAlbum", m_infoAlbum);
		bundle.putString("TrackInfoArtist", m_infoArtist);
		bundle.putString("TrackInfoYear", m_infoYear);
		bundle.putString("TrackInfoShoutcast", m_infoShoutcast);
		bundle.putString("TrackInfoDescription", m_infoDescription);

		// Indicates that the refresh progress should be started when the action bar is ready
		bundle.putBoolean("StartProgressWhenActionReady", m_progressWhenReady);
	    
		// Indicates that the refresh action should be shown
		bundle.putBoolean("NeedRefreshAction", m_needRefreshAction);
		
		bundle.putBoolean("PlaylistIsExpandable", m_playlistExpandable);

		bundle.putString("StatusText", statusText);
    }

	/** Bind to the audio service and register the broadcast receivers */
	@Override
	protected void onStart() {
		super.onStart();
		
		AdManager.onStart(this);
		
    	ActionBarHelper.refreshTheme(getSupportActionBar(), m_themeId);
    	
    	m_playerType = PodcastPreferences.getPlayerType(this);
    	if (!bound && !bindRequested) {
    		bindRequested = true;
    		Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.audio.action.START", null,
    				this, AudioService.class);
    		intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
    		
    		// Bind and receive updates from the audio service
    		bindService(intent, audioConnection, BIND_AUTO_CREATE);
    	}
    	if (!cacheBindRequested) {
    		// bindService returns false when the service cannot be bound; the flag then stays
    		// false and onStop does not try to unbind.
    		cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), legacyConnection, BIND_AUTO_CREATE);
    	}

	    if (m_audioServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_audioServiceReceiver = new AudioServiceReceiver(this);
			if (m_audioServiceReceiver != null) {
				registerReceiver(m_audioServiceReceiver, intentFilter);
			}
	    }
	    if (m_setRingtoneReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (m_setRingtoneReceiver != null) {
				registerReceiver(m_setRingtoneReceiver, intentFilter);
			}
	    }
	    if (m_playlistManagerReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_LOADED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_SAVED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (m_playlistManagerReceiver != null) {
				registerReceiver(m_playlistManagerReceiver, intentFilter);
			}
	    }

	    if (m_audioCacheServiceReceiver == null) {
	        IntentFilter intentFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADING");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ALREADY_IN_CACHE");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DELETED");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.STATUS_CHANGE");
	        intentFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			m_audioCacheServiceReceiver = new AudioCacheServiceReceiver();
			m_audioCacheServiceReceiver.activity = this;
			registerReceiver(m_audioCacheServiceReceiver, intentFilter);
	    }

	    // Get the current track information
        refreshPlayback();
	}

	/** Unbind from the audio service and unregister the broadcast receivers */
	@Override
	protected void onStop() {
		super.onStop();
		
		// Save the playlist unless it is being saved or expanded already
		if (m_playlistExpandable &&
				!Audio154551_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylistFile();
		}
		
		if (m_refreshTask != null) {
			m_refreshTask.cancel(true);
			m_refreshTask = null;
		}
		
		// Stop receiving information about the currently playing audio item
		if (bindRequested) {
			unbindService(audioConnection);
			bound = false;
			bindRequested = false;
		}
		if (cacheBindRequested) {
			unbindService(legacyConnection);
			cacheBindRequested = false;
			cacheBound = false;
		}
		
		if (m_audioServiceReceiver != null) {
			unregisterReceiver(m_audioServiceReceiver);
			m_audioServiceReceiver = null;
		}
		if (m_setRingtoneReceiver != null) {
			unregisterReceiver(m_setRingtoneReceiver);
			m_setRingtoneReceiver = null;
		}
		if (m_playlistManagerReceiver != null) {
			unregisterReceiver(m_playlistManagerReceiver);
			m_playlistManagerReceiver = null;
		}
		if (m_audioCacheServiceReceiver != null) {
			unregisterReceiver(m_audioCacheServiceReceiver);
			m_audioCacheServiceReceiver = null;
		}
		
		// The cached title view and seek bar are cleared so onStart and refreshPlayback look them
		// up again.
		m_titleView = null;
		m_seekBar = null;
		
		hideRefreshProgress();
		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}

  	/** Description information for information dialog. */
  	String m_infoDescription;
  	/** Human-readable message that indicates the current status. */
	String statusText;
  	/**
  	 * Dialog ids handled by onCreateDialog and onPrepareDialog; id 0 is used for the about dialog.
  	 */
  	static final int TRACK_INFO_DIALOG = 2;
  	static final int DOWNLOADING_TRACK_INFO_DIALOG = 3;
  	/**
  	 * Null until the cache connection delivers it; each cache action checks it and otherwise sends
  	 * an intent to AudioCacheService.
  	 */
  	AudioCacheService cacheService;
	private ImageView m_backgroundImage;

	/** Listens for changes to the audio cache */
	public static class AudioCacheServiceReceiver extends BroadcastReceiver {
		Audio154551 activity;
	           
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
	    }
	}

	/** Listens for changes to playback in AudioService */
	public static class AudioServiceReceiver extends BroadcastReceiver {
		final Audio154551 activity;
		
		public AudioServiceReceiver(Audio154551 activity) {
			this.activity = activity;
		}
	           
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
			String broadcastAction = intent.getAction();
	    	if (activity.isCurrentPlaylistPlaying()) {
		    	boolean stateChanged = "com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED"
		    			.equals(broadcastAction);
				boolean positionChanged = "com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED"
						.equals(broadcastAction);
		    	boolean trackChanged = "com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED"
		    			.equals(broadcastAction);
		    	boolean errorChanged = "com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR"
		    			.equals(broadcastAction);
		    	boolean nowPlayingTextChanged = "com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED"
		    			.equals(broadcastAction);
		    	if (stateChanged) {
		    		// Change state of main button
			    	PlaybackState playState = PlaybackState.valueOf(intent.getStringExtra(
			    			"com.obtarel.top.chaabi_alger.chaabialger.extra.STATE"));
			    	switch (playState) {
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updateControls(true);
						activity.finishProgress();
						if (activity.m_seekBar != null) {
			        		activity.m_seekBar.setProgress(0);
						}
		        		activity.setCurrentTime("0:00");
			    	break;
			    	case Stopped:
						activity.resetSeekBar();
						activity.updateControls(false);
						activity.finishProgress();
			        	// On stop the title is cleared unless it already shows the "no track"
			        	// text.
			        	if (activity.statusText != null &&
			        		!activity.statusText.equals(
				        			activity.getString(R.string.no_track))) {
			       			activity.setTrackTitle("");
			        	}
					break;
					case Playing:
						activity.refreshPlayback();
				    	activity.updateControls(true);
						activity.finishProgress();
					break;
					case Paused:
				    	activity.updateControls(false);
						activity.startBlinkingTime();
					break;
					default:
					break;
					}
	    	
					BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if (positionChanged) {
	    			if (activity.m_seekBar != null) {
	    				// A missing position extra defaults to 0, which moves the bar back to the
	    				// start.
	    				int seekPosition = intent.getIntExtra(
				    			"com.obtarel.top.chaabi_alger.chaabialger.extra.SEEK_POSITION", 0);
						activity.m_seekBar.setProgress(seekPosition);
		        		activity.setCurrentTime(TimeFormat.format(seekPosition));
	    			}
	    		} else if (nowPlayingTextChanged) {
	    			String message = intent.getStringExtra(
			    			"com.obtarel.top.chaabi_alger.chaabialger.extra.NOW_PLAYING_TEXT");
	    							
	    			// Empty text becomes the "no track" string. Non-empty text is blanked while
	    			// the service is stopped, unless the title currently shows "no track".
	    			if (message == null || message.length() == 0) {
	    				message = activity.getString(R.string.no_track);
	    			} else {
	    				if (activity.audioService != null &&
	    					activity.audioService.getState() ==
	    						PlaybackState.Stopped) {
	    		        	if (activity.statusText != null &&
	    		        		!activity.statusText.equals(
	    			        			activity.getString(R.string.no_track))) {
	    	       				message = "";
	    	        		}
	    				}
	    			}
	    			activity.setTrackTitle(message);
	    		} else if (trackChanged) {
	    			
	    		} else if (errorChanged) {
	    			String errorMessage = intent.getStringExtra(
			    			"com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE");
	    			
	    			if (errorMessage != null) {
	    				activity.setTrackTitle(errorMessage);
	    			}
	    		}
			}
	    }
	}

	/** Listens for changes to the playlist */
	public static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Audio154551 activity;
		
		public PlaylistManagerReceiver(Audio154551 activity) {
			this.activity = activity;
		}
	           
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
			String broadcastAction = intent.getAction();
	    	boolean loadedChanged = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_LOADED"
	    			.equals(broadcastAction);
	    	boolean notLoadedChanged = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
	    			.equals(broadcastAction);
	    	boolean expandedChanged = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
	    			.equals(broadcastAction);
	    	boolean savedChanged = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_SAVED"
	    			.equals(broadcastAction);
	    	boolean errorChanged = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.ERROR"
	    			.equals(broadcastAction);
	    	if (loadedChanged) {
				// Worked out before m_playlist is replaced: true when the service has no playlist
				// or is playing the playlist shown until now, so the new one takes its place.
				boolean play = (activity.audioService != null &&
	    				(activity.audioService.getPlaylist() == null ||
		    				activity.audioService.getPlaylist().isSameAs(activity.m_playlist)));
	    		RepeatMode repeat = activity.getRepeatMode();
	    		PlayOrder order = activity.getPlayOrder();
	    		Playlist playlist = Audio154551_PlaylistManager.getCurrentPlaylist();
	    		if (playlist != null) {
	    			activity.m_playlist = playlist;
	        		activity.m_playlist.setRepeatMode(repeat);
	        		activity.m_playlist.setPlayOrder(order);
		        	activity.syncPlaylist(activity.m_playlist);
		        	activity.updateListAdapter(activity.getListView());
		        	activity.refreshModes();
		        	activity.savePlaylistFile();
			    	if (play) {
				        activity.audioService.setPlaylist(activity.m_playlist);				
						activity.audioService.syncPlaylist();
					}
					activity.refreshPlayback();
					if (activity.audioService != null && activity.isCurrentPlaylistPlaying() &&
				    	activity.audioService.getState() == PlaybackState.Paused) {
							activity.startBlinkingTime();
					}
	    		}
	    	} else if (notLoadedChanged) {
				activity.expandPlaylist();
	    	} else if (expandedChanged) {
				boolean play = (activity.audioService != null &&
	    				(activity.audioService.getPlaylist() == null ||
		    				activity.audioService.getPlaylist().isSameAs(activity.m_playlist)));
	    		RepeatMode repeat = activity.getRepeatMode();
	    		PlayOrder order = activity.getPlayOrder();
	    		Playlist playlist = Audio154551_PlaylistManager.getCurrentPlaylist();
	    		if (playlist != null) {
	    			activity.m_playlist = playlist;
	        		activity.m_playlist.setRepeatMode(repeat);
	        		activity.m_playlist.setPlayOrder(order);
	    			activity.syncPlaylist(activity.m_playlist);
	    			activity.updateListAdapter(activity.getListView());
	    			activity.refreshModes();
	    	    	if (play) {
	    		        activity.audioService.setPlaylist(activity.m_playlist);				
	    				activity.audioService.syncPlaylist();
	    			}
	    		}
		    	// The spinner is hidden even when no playlist came back, so an expansion never
		    	// leaves it running.
		    	activity.hideRefreshProgress();
	    	} else if (savedChanged) {
	    	} else if (errorChanged) {
	    		String statusText = intent.getStringExtra(
	    				"com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS");
	    		if (statusText != null) {
			    	PlaylistStatus playlistStatus = PlaylistStatus.valueOf(
			    			statusText);
			    	switch (playlistStatus) {
			    	case ERROR_EXPANDING:
				    	activity.hideRefreshProgress();
			    	break;
			    	default:
			    	break;
			    	}
	    		}
	    	}
	    }
	}

	/** Listens for the result of SetRingtoneService */
	public static class SetRingtoneReceiver extends BroadcastReceiver {
		final Audio154551 activity;
		
		public SetRingtoneReceiver(Audio154551 activity) {
			this.activity = activity;
		}
	           
	    @Override
	    public void onReceive(Context context, Intent intent)
	    {
			String broadcastAction = intent.getAction();
	    	boolean ringtoneSet = "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET"
	    			.equals(broadcastAction);
	    	boolean ringtoneError = "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR"
	    			.equals(broadcastAction);
	    	// Nothing is done for either result
	    	if (ringtoneSet) {
	    	} else if (ringtoneError) {
	    	}
	    }
	}
}
