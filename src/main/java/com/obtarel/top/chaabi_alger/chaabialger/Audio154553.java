/*
 * Shows a playlist built from track resource arrays, with play, pause, skip, shuffle, repeat,
 * share, set-as-sound and track info actions. Playback runs in a bound AudioService: onStart binds
 * it and the cache service and registers four receivers, onStop undoes all of it, and the
 * receivers call back into package-visible members here. Expandable playlists come from
 * Audio154553_PlaylistManager, which loads or expands them and publishes the result before
 * broadcasting; otherwise onCreate builds the playlist directly. Repeat mode and play order
 * persist in a named preferences file, list position in the activity's own preferences, and track
 * info text in the instance state.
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
import com.actionbarsherlock.view.SubMenu;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

public class Audio154553 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * The one file the manager loads from and saves to; every LOAD, EXPAND and SAVE request here
	 * passes it, so all three act on the same file.
	 */
	private static final String PLAYLIST_SERIALIZATION_FILENAME = "Audio154553_playlist.json";
	/**
	 * Ids passed to showDialog; onCreateDialog also uses 0 for the about dialog, so these must
	 * stay distinct from it and from each other.
	 */
	static final int TRACK_INFO_DIALOG_ID = 2;
	static final int GETTING_TRACK_INFO_DIALOG_ID = 3;
	private static boolean enabled = true;
	/**
	 * Shared by every instance and consulted once in onCreate to set up the action bar's home
	 * button.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
	private Audio154553$PlaylistManagerReceiver playlistManagerReceiver;
	private Audio154553$AudioCacheServiceReceiver audioCacheServiceReceiver;
	/** Set while a bind to the cache service is in flight or made; onStop() clears it. */
	private boolean cacheBindRequested;
	BackgroundTask task;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track info dialog, written in onSaveInstanceState and read back in
	 * onCreate so a recreated dialog can return to it.
	 */
	int trackInfoScrollY;
	/**
	 * The section texts of the track info dialog: setTrackInfo fills them, onPrepareDialog hides
	 * any section whose text is null or empty, and all of them are saved with the instance state.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched. onPrepareDialog reads it, it is saved to the bundle so
	 * a fetch survives recreation, and showTrackInfo clears it.
	 */
	AudioItem pendingItem;
	/**
	 * The running metadata fetch; onDestroy cancels it and showTrackInfo forgets it.
	 */
	TrackInfoTask trackInfoTask;
	/**
	 * Compared with a live stream's uri by differsFromLastBad; when they are equal the stream
	 * fetch is skipped and empty info is shown.
	 */
	volatile String lastBadHtml;
	/**
	 * True when the track arrays must be expanded through the playlist manager; gates the reload
	 * in onRestart and the save in onStop.
	 */
	private boolean playlistIsExpandable;
	/**
	 * True only on a start without saved state; restoreListState uses it once to auto-play track
	 * 0.
	 */
	boolean initialLoad;
	private boolean retainingConfig;
	/**
	 * List scroll state handed from onRestoreInstanceState to onResume, which applies it and
	 * clears it.
	 */
	private Parcelable listState;
	/**
	 * The refresh action's menu item, null until onCreateOptionsMenu runs or when no refresh
	 * action is shown; showRefreshProgress then only sets startProgressWhenReady, and the menu
	 * replays it.
	 */
	private MenuItem refreshMenuItem;
	private boolean startProgressWhenReady;
	/**
	 * Whether the options menu keeps the refresh item; set when the playlist is expandable.
	 */
	private boolean needRefreshAction;
	/**
	 * onPrepareDialog fills the track info views only while this is true; it is saved and restored
	 * with the instance state.
	 */
	boolean showingTrackInfo;
	/**
	 * Added to list positions to get playlist indices in the click and context menu handlers.
	 */
	private int listOffset;
	/**
	 * The playlist shown in the list; the playlist manager receiver replaces it when a load or
	 * expansion finishes.
	 */
	Playlist playlist;
	CacheStore cacheStore;
	boolean cacheBound;
	/** Whether the blinking current time shows on ToggleIndicatorRunnable2's next run. */
	boolean blinkVisible;
	SeekBar seekBar;
	TextView timeCurrent;
	private TextView timeTotal;
	private TextView trackTitle;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	String statusText;
	/**
	 * The bound playback service; null until the connection is made and after onDestroy, so nearly
	 * every action checks it first.
	 */
	AudioService audioService;
	private Audio154553$AudioServiceReceiver audioServiceReceiver;
	boolean ready;
	AudioCacheService cacheService;
	private Audio154553$SetRingtoneReceiver setRingtoneReceiver;
	/**
	 * -1 means not yet resolved; onCreate looks the theme up once and onStart reuses it.
	 */
	int actionBarTheme = -1;
	private PlayerType playerType = PlayerType.STREAM;
	private Toast toast = null;
	/**
	 * bindRequested is set before bindService, so onStart and playTrack never bind twice; onStop
	 * unbinds only when it is set and then clears both flags.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	private boolean ringtoneEnabled = true;
	private boolean notificationEnabled = true;
	private boolean alarmEnabled = true;
	private boolean shareEnabled = true;
	private boolean showShareAction = true;
	boolean busy = false;
	/**
	 * Created with the activity, so posted track info results run on the main thread.
	 */
	private final Handler handler = new Handler();
	private int displayRotation = -1;
	private ServiceConnection audioConnection = new PlaybackServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
	/**
	 * Makes the current time blink while paused; the playback receiver starts it on Paused and
	 * stops it on the other states.
	 */
	ProgressController progressController = new ProgressController(new ToggleIndicatorRunnable2(this));
	/**
	 * Posted on the seek bar one second after updateSeekBar finds the service playing.
	 */
	Runnable progressUpdater = new ProgressUpdateRunnable2(this);

	/**
	 * Builds the text for an item: the title, then album, artist and track number in parentheses,
	 * comma-separated, then the uri when the item asks for it to be shared. For example, title
	 * "A", no album, artist "B" and number "3" give "A (B, 3)". Without a title the uri alone is
	 * used. The result is always wrapped in the listening_to string, even when the item is null
	 * and the text is empty.
	 */
	private String getNowPlayingText(AudioItem audioItem) {
		String text = "";
		String trackTitle;
		if (audioItem != null) {
			trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				text = trackTitle;
				String albumTitle = audioItem.getAlbum();
				String artistTitle = audioItem.getArtist();
				String trackNumber = audioItem.getTrackNumber();
				boolean haveAlbumTitle = albumTitle != null && albumTitle.length() > 0;
				boolean haveArtistTitle = artistTitle != null && artistTitle.length() > 0;
				boolean haveTrackNumber = trackNumber != null && trackNumber.length() > 0;
				if (haveAlbumTitle || haveArtistTitle || haveTrackNumber) {
					text = text + " (";
					if (haveAlbumTitle) {
						text = text + albumTitle;
						if (haveArtistTitle) {
							text = text + ", " + artistTitle;
						}
						if (haveTrackNumber) {
							text = text + ", " + trackNumber;
						}
					} else if (haveArtistTitle) {
						text = text + artistTitle;
						if (haveTrackNumber) {
							text = text + ", " + trackNumber;
						}
					} else if (haveTrackNumber) {
						text = text + trackNumber;
					}
					text = text + ")";
				}
				// The uri is appended only on the titled path, since an untitled item already
				// shows it.
				if (audioItem.shouldShareUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}
					text = text + audioItem.getUri();
				}
			} else {
				// Without a title the uri takes its place, or an empty string when the uri is null
				// or empty.
				trackTitle = audioItem.getUri();
				if (trackTitle == null || trackTitle.length() <= 0) {
					trackTitle = "";
				} else {
					trackTitle = audioItem.getUri();
				}
				text = trackTitle;
			}
		}
		return getString(R.string.listening_to, text);
	}

	/**
	 * Checks run in order: external storage mounted, a playlist, an item at a valid index, not a
	 * live stream, and, for ringtones, a phone radio; each failure shows its own toast. Only when
	 * all of them pass is SetRingtoneService started with the item, the playlist folder and the
	 * type. ringtoneType must be one of the three types getSoundTypeName knows, or the failure
	 * toasts throw.
	 */
	private void setAsSound(int position, int ringtoneType) {
		String externalStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
			if (playlist != null) {
				AudioItem audioItem;
				if (playlist.isValidIndex(position)) {
					audioItem = playlist.getItem(position);
				} else {
					audioItem = null;
				}
				if (audioItem != null) {
					if (audioItem.getSource().isLiveStream()) {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					} else if (!hasPhoneService() && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
					} else {
						Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_ITEM", audioItem);
						intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
						intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						startService(intent);
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager for the stored playlist no older than maxAgeMillis. The reply is
	 * PLAYLIST_LOADED, or PLAYLIST_NOT_LOADED, which makes the receiver expand from resources
	 * instead. Callers pass a day, or 0 when a track info dialog is being restored.
	 */
	private void startPlaylistLoad(long maxAgeMillis) {
		Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.action.LOAD", null, this, Audio154553_PlaylistManager.class);
		intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", PLAYLIST_SERIALIZATION_FILENAME);
		intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(intent);
	}

	/**
	 * Creates the adapter on the first call and afterwards only swaps its playlist. It then
	 * restores the position written by saveListPosition, which is row 0 at offset 0 when none was
	 * saved.
	 */
	void restoreListState(ListView listView) {
		if (listView != null) {
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio154553));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}
			SharedPreferences preferences = getPreferences(MODE_PRIVATE);
			if (preferences != null) {
				int listIndex = preferences.getInt("listIndex", 0);
				int listTop = preferences.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			// On a fresh start track 0 plays when the service is idle, or when it is stopped on a
			// different playlist; a service stopped on this same playlist is left alone.
			// initialLoad is cleared only once this check has run, so it repeats on a later call
			// if the service was not bound yet.
			if (initialLoad && playlist != null && audioService != null) {
				boolean playlistContainsService = playlist.isSameAs(audioService.getPlaylist());
				if (audioService.isIdle() || audioService.isStopped() && !playlistContainsService) {
					playTrack(0);
				}
				initialLoad = false;
			}
		}
	}

	// Fills the track info fields, adding the stream status lines when metadata is present
	void setTrackInfo(AudioItem audioItem, LoadedTrack metadata) {
		// The metadata is compared by identity with the shared empty instance.
		if (metadata != null && metadata != LoadedTrack.empty()) {
			String lineSeparator = System.getProperty("line.separator");
			// With a song title, the dialog title becomes the item title, a blank line and then
			// the song title.
			if (metadata.getSongTitle().length() > 0) {
				trackInfoTitle = audioItem.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
			} else {
				trackInfoTitle = audioItem.getTitle();
			}
			// Any non-zero status reads as online, followed by the listener counts and the bitrate
			// on separate lines.
			trackInfoShoutcast = new StringBuilder()
					.append(metadata.getStatus() != 0 ? getString(R.string.metadata_status_online) : getString(R.string.metadata_status_offline))
					.append(lineSeparator)
					.append(getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_max_listeners, metadata.getMaxListeners()))
					.append(lineSeparator)
					.append(getString(R.string.metadata_bitrate, metadata.getBitrate())).toString();
		} else {
			trackInfoTitle = audioItem.getTitle();
			trackInfoShoutcast = "";
		}
		// Artist, album and year are cleared on both paths, so those dialog sections stay hidden.
		trackInfoArtist = "";
		trackInfoAlbum = "";
		trackInfoYear = "";
		trackInfoDescription = audioItem.getDescription();
	}

	/**
	 * Called when a fetch finishes or is skipped. Clearing trackInfoTask and pendingItem first
	 * means onDestroy will not cancel a finished task and a recreated activity will not restart
	 * the fetch; the dialog work itself is posted to the handler.
	 */
	void showTrackInfo(AudioItem audioItem, LoadedTrack info) {
		trackInfoTask = null;
		pendingItem = null;
		if (handler != null) {
			handler.post(new PreparePlaybackRunnable(this, audioItem, info));
		}
	}

	void updateShuffleIndicator(PlayOrder playOrder) {
		ImageView shuffleImage = (ImageView) findViewById(R.id.indicator_shuffle);
		if (shuffleImage != null) {
			// Any order other than SHUFFLE shows the shuffle-off icon.
			switch (playOrder) {
			case SEQUENTIAL:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
				break;
			case SHUFFLE:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
				break;
			default:
				shuffleImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
			}
		}
	}

	/**
	 * For SHUFFLE the activity's playlist is shuffled first. The service's playlist is shuffled
	 * separately only when hasSameOrder reports that it does not match, so a service holding the
	 * same order keeps it. The order is then stored as PLAYLIST_MODE for getPlayOrder, and a null
	 * or empty msg shows no toast.
	 */
	private void setPlayOrder(PlayOrder playOrder, String msg) {
		if (playlist != null) {
			playlist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				playlist.shuffle();
			}
		}
		Playlist servicePlaylist = null;
		if (audioService != null) {
			servicePlaylist = audioService.getPlaylist();
		}
		if (servicePlaylist != null) {
			servicePlaylist.setPlayOrder(playOrder);
			if (playOrder == PlayOrder.SHUFFLE) {
				boolean runShuffle = true;
				if (playlist != null) {
					if (servicePlaylist.hasSameOrder(playlist)) {
						runShuffle = false;
					}
				}
				if (runShuffle) {
					servicePlaylist.shuffle();
				}
			}
		}
		updateShuffleIndicator(playOrder);
		SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("PLAYLIST_MODE", playOrder.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	void updateRepeatIndicator(RepeatMode repeatMode) {
		ImageView repeatImage = (ImageView) findViewById(R.id.indicator_repeat);
		if (repeatImage != null) {
			switch (repeatMode) {
			case OFF:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
				break;
			case ONE_TRACK:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
				break;
			case ALL_TRACKS:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
				break;
			default:
				repeatImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
			}
		}
	}

	/**
	 * The service's repeat mode is set directly, not through its playlist. The mode is stored as
	 * REPEAT_MODE for getRepeatMode, and a null or empty msg shows no toast.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String msg) {
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		updateRepeatIndicator(repeatMode);
		SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putString("REPEAT_MODE", repeatMode.name());
				editor.commit();
			}
		}
		if (msg != null && msg.length() > 0) {
			showToast(msg);
		}
	}

	/**
	 * Exactly one of play and pause is visible: pause only when playing is true and the service
	 * holds this screen's playlist, play in every other case. Both buttons are looked up lazily
	 * and cached.
	 */
	void updatePlayPauseButtons(boolean playing) {
		boolean trackSelected = false;
		if (playing && isPlaylistActive()) {
			trackSelected = true;
		}
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (trackSelected) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (trackSelected) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	// True when the cache service already holds a file for the given uri
	boolean isCached(String uri) {
		// A null or empty uri, or no bound cache service, counts as not cached.
		return cacheService != null && uri != null && uri.length() > 0 && new File(cacheService.getPath(uri)).exists();
	}

	/**
	 * A null value counts as not different, so a null stream uri skips the live fetch in
	 * onPrepareDialog.
	 */
	private boolean differsFromLastBad(String html) {
		if (html == null) {
			return false;
		}
		return !html.equals(lastBadHtml);
	}

	/**
	 * Marks the index as current, then gives the playlist to the service and starts its play
	 * action with TRACK_INDEX. Nothing is sent when the adapter has no item at that index or no
	 * service is bound, and a list adapter must already exist. trackTitle is cleared so
	 * updateSeekBar refills the title from the service.
	 */
	private void playTrack(int index) {
		if (playlist != null) {
			playlist.setCurrentIndex(index);
		}
		if (getListAdapter().getItem(index) != null && audioService != null) {
			audioService.setPlaylist(playlist);
			audioService.syncPlaylist();
			audioService.setAutoPlay(false);
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", index);
			startService(intent);
			trackTitle = null;
			// Not bound yet: the play intent itself is used to bind, and bindRequested keeps
			// onStart from binding again.
			if (!serviceBound) {
				bindRequested = true;
				// The seek bar is updated once the connection is up, not here.
				bindService(intent, audioConnection, BIND_AUTO_CREATE);
				return;
			}
			updateSeekBar();
		}
	}

	// Hands the playlist to the audio service, carrying over the track the service is on
	void syncServicePlaylist(Playlist newPlaylist) {
		if (audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null) {
				// When the service holds neither the current nor the new playlist, nothing is
				// handed over. When it holds the new one, its position carries over: the service
				// list's index is kept if it still points at the service's current item, otherwise
				// that item is looked up in newPlaylist by identity and then by uri. A result of
				// -1 or an invalid index leaves newPlaylist's own index.
				Playlist.prepare();
				if (!servicePlaylist.isSameAs(playlist)) {
					if (!servicePlaylist.isSameAs(newPlaylist)) {
						return;
					}
					int currentIndex = servicePlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();
						if (currentItem != null) {
							currentIndex = newPlaylist.indexOf(currentItem);
							if (currentIndex == -1) {
								currentIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							currentIndex = -1;
						}
					}
					if (newPlaylist.isValidIndex(currentIndex)) {
						newPlaylist.setCurrentIndex(currentIndex);
					}
				}
				// The player state is copied so the list reflects what the service is doing.
				newPlaylist.setPlayerState(audioService.getState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * One Toast is created once and reused, its text replaced on each call; null or empty text
	 * shows nothing.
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

	/**
	 * Maps the three RingtoneManager types to their labels; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType) {
		String soundTypeName;
		switch (ringtoneType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundTypeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundTypeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundTypeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}
		return soundTypeName;
	}

	private void setTimeTotal(String totalTime) {
		if (timeTotal == null) {
			timeTotal = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotal != null) {
			timeTotal.setText(totalTime);
		}
	}

	final void setTimeCurrent(String currentTime) {
		if (timeCurrent == null) {
			timeCurrent = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrent != null) {
			timeCurrent.setText(currentTime);
		}
	}

	/**
	 * Builds a playlist without tracks carrying the stored order and repeat mode, publishes it as
	 * the manager's current playlist, and asks the manager to fill it from the four track arrays
	 * and save the result. The manager answers with PLAYLIST_EXPANDED or ERROR, whose handlers
	 * hide the spinner shown here.
	 */
	final void expandPlaylist() {
		Intent service = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio154553_PlaylistManager.class);
		Playlist currentPlaylist = new PlaylistBuilder(this).setName("Audio154553/playlist_623324_598190_154553").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
		if (currentPlaylist != null) {
			Audio154553_PlaylistManager.setCurrentPlaylist(currentPlaylist);
			service.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", R.array.Audio154553_track_files);
			service.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio154553_track_titles);
			service.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio154553_track_descriptions);
			service.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio154553_track_types);
			service.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", PLAYLIST_SERIALIZATION_FILENAME);
			service.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(service);
			showRefreshProgress();
			return;
		}
		// If the builder gives nothing, the list is just restored from the playlist already held.
		Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
		restoreListState(getListView());
	}

	/**
	 * statusText mirrors the last title set, so the receivers can compare it with no_track and it
	 * is saved with the instance state.
	 */
	final void setTrackTitle(String title) {
		statusText = title;
		if (trackTitle == null) {
			trackTitle = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitle != null) {
			trackTitle.setText(title);
		}
	}

	/**
	 * The stored preference wins and defaults to OFF when absent; the playlist, the service and
	 * OFF are consulted only when no preferences object is returned. A stored name that is not a
	 * RepeatMode constant makes valueOf throw.
	 */
	final RepeatMode getRepeatMode() {
		RepeatMode repeatMode = null;
		SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
		}
		if (repeatMode == null) {
			if (playlist != null) {
				repeatMode = playlist.getRepeatMode();
			} else if (audioService != null) {
				repeatMode = audioService.getRepeatMode();
			} else {
				repeatMode = RepeatMode.OFF;
			}
		}
		return repeatMode;
	}

	/**
	 * Same order of sources as getRepeatMode, with SEQUENTIAL as the default.
	 */
	final PlayOrder getPlayOrder() {
		PlayOrder playOrder = null;
		SharedPreferences preferences = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
		if (preferences != null) {
			playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
		}
		if (playOrder == null) {
			if (playlist != null) {
				playOrder = playlist.getPlayOrder();
			} else if (audioService != null) {
				playOrder = audioService.getPlayOrder();
			} else {
				playOrder = PlayOrder.SEQUENTIAL;
			}
		}
		return playOrder;
	}

	/**
	 * Stores the first visible row and its top offset, 0 when the list has no children;
	 * restoreListState feeds both back to setSelectionFromTop. For example, row 5 scrolled 12
	 * pixels up stores 5 and -12. The player state and current track are stored too when a
	 * playlist exists.
	 */
	private void saveListPosition() {
		int listIndex = getListView().getFirstVisiblePosition();
		View itemView = getListView().getChildAt(0);
		int listTop = itemView == null ? 0 : itemView.getTop();
		SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		if (preferences != null) {
			SharedPreferences.Editor editor = preferences.edit();
			if (editor != null) {
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null) {
					editor.putString("playerState", playlist.getPlayerState().name());
					editor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when the bound service holds this screen's playlist; the playback receiver ignores
	 * broadcasts otherwise.
	 */
	final boolean isPlaylistActive() {
		return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * Without a TelephonyManager a phone is assumed; only PHONE_TYPE_NONE returns false.
	 */
	private boolean hasPhoneService() {
		boolean retVal = true;
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		if (telephonyManager != null) {
			if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				retVal = false;
			} else {
				retVal = true;
			}
		}
		return retVal;
	}

	/**
	 * With no service track, the text comes from the playlist's current item. Otherwise it is the
	 * service's now-playing text, unless that reads no_track, plus the uri when the item asks for
	 * it to be shared. Empty text falls back to listening to the app name.
	 */
	private Intent createShareIntent() {
		String text = "";
		if (audioService == null || !audioService.hasTrack()) {
			if (playlist != null && playlist.getCurrentIndex() != -1) {
				text = getNowPlayingText(playlist.getCurrentItem());
			}
		} else {
			String trackTitle = audioService.getNowPlayingText();
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, trackTitle);
			}
			AudioItem audioItem = audioService.getCurrentItem();
			if (audioItem != null && audioItem.shouldShareUri()) {
				if (text.length() > 0) {
					text = text + " ";
				}
				text = text + audioItem.getUri();
			}
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarTheme));
		}
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		return shareIntent;
	}

	/**
	 * Before the menu exists the request is remembered in startProgressWhenReady, and
	 * onCreateOptionsMenu replays it.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
			return;
		}
		startProgressWhenReady = true;
	}

	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		startProgressWhenReady = false;
	}

	/**
	 * The seek bar is always looked up again because onStop nulls it. It is enabled only while the
	 * service holds this playlist; then its maximum is the duration, and a position or duration of
	 * -1 shows 0:00. If the service is playing, progressUpdater runs one second later. In every
	 * other case the bar is disabled.
	 */
	final void updateSeekBar() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);

		if (seekBar == null) {
			return;
		}
		if (audioService != null && isPlaylistActive()) {
			seekBar.setEnabled(true);
			if (audioService.hasTrack()) {
				seekBar.setMax(audioService.getDuration());
				// A null title view, after playTrack or onStop, means the title must be refilled
				// from the service.
				if (trackTitle == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
				int seekPosition = audioService.getPosition();
				if (seekPosition != -1) {
					seekBar.setProgress(seekPosition);
					setTimeCurrent(TimeFormat.format(seekPosition));
				} else {
					seekBar.setProgress(0);
					setTimeCurrent("0:00");
				}
				int duration = audioService.getDuration();
				if (duration != -1) {
					setTimeTotal(TimeFormat.format(duration));
				} else {
					setTimeTotal("0:00");
				}
				if (audioService.isPlaying()) {
					seekBar.postDelayed(progressUpdater, 1000);
				}
			} else {
				seekBar.setProgress(0);
			}
			seekBar.setOnSeekBarChangeListener(new SeekBarListener(this));
			updatePlayPauseButtons(audioService.isPlaying());
			return;
		}
		seekBar.setEnabled(false);
	}

	/**
	 * The playlist is published as the manager's current playlist, and the SAVE request carries
	 * the shared filename.
	 */
	final void requestSavePlaylist() {
		Intent psService = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.action.SAVE", null, this, Audio154553_PlaylistManager.class);
		psService.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", PLAYLIST_SERIALIZATION_FILENAME);
		Audio154553_PlaylistManager.setCurrentPlaylist(playlist);
		startService(psService);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		AdManager.onBackPressed(this);
		super.onBackPressed();
	}

	/**
	 * Play resends the playlist's current index, or 0 without a playlist. Previous and next go to
	 * the service when it holds this playlist; otherwise they only move the list's own cursor and
	 * redraw it. The shuffle box toggles the order, and the repeat box cycles OFF, ONE_TRACK,
	 * ALL_TRACKS and back to OFF, each change with a toast.
	 */
	@Override
	public void onClick(View view) {
		Intent intent;
		if (view != null) {
			int viewId = view.getId();
			if (viewId == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
					intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
					startService(intent);
				}
			} else if (viewId == R.id.pause) {
				if (audioService != null) {
					intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.stop) {
				if (audioService != null) {
					intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
			} else if (viewId == R.id.prev) {
				if (isPlaylistActive()) {
					intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.next) {
				if (isPlaylistActive()) {
					intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.moveToNext(AdvanceReason.MANUAL);
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else {
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
				}
			} else if (viewId == R.id.indicator_shuffle_box) {
				if (getPlayOrder() == PlayOrder.SEQUENTIAL) {
					setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
				} else {
					setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
				}
			} else if (viewId == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = getRepeatMode();
				switch (repeatMode) {
				case OFF:
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		AudioItem audioItem;
		boolean handled = true;
		int index = item.getItemId();
		// The item id carries the list position given in onCreateContextMenu, and listOffset turns
		// it into a playlist index; the group id picks the action. Id -1 goes straight to the
		// superclass.
		if (index != -1) {
			index += listOffset;
			switch (item.getGroupId()) {
			// Groups 1 to 3 set the item as ringtone, notification or alarm sound, each only while
			// its flag is on.
			case 1:
				if (ringtoneEnabled) {
					setAsSound(index, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationEnabled) {
					setAsSound(index, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmEnabled) {
					setAsSound(index, RingtoneManager.TYPE_ALARM);
				}
				break;
			// Shares the item's text, built like the now-playing text, with a toast instead when
			// the playlist or item is missing.
			case 4:
				if (shareEnabled) {
					Intent shareIntent;
					if (playlist != null) {
						audioItem = playlist.getItem(index);
						if (audioItem != null) {
							String text = getNowPlayingText(audioItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, actionBarTheme));
							}
							shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("text/plain");
							shareIntent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							shareIntent = null;
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
						shareIntent = null;
					}
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			// The item is kept in pendingItem so the fetch survives recreation through the saved
			// state.
			case 6:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						pendingItem = audioItem;
						// onPrepareDialog starts the fetch for pendingItem.
						showDialog(GETTING_TRACK_INFO_DIALOG_ID);
					}
				}
				break;
			// Groups 11 and 12 download a cacheable item that is not a live stream, with and
			// without autoplay. A bound cache service is called directly; otherwise the same
			// request goes to AudioCacheService as a DOWNLOAD intent.
			case 11:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, true);
							break;
						}
						Intent cacheService = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						cacheService.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
						cacheService.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", true);
						startService(cacheService);
					}
				}
				break;
			case 12:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (cacheService != null) {
							cacheService.download(audioItem.getUri(), false, false);
							break;
						}
						Intent cacheService = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
						cacheService.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
						cacheService.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", false);
						startService(cacheService);
					}
				}
				break;
			// Cancelling a download needs the bound cache service; without it nothing happens.
			case 13:
				if (playlist != null && cacheService != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			// Groups 14 and 15 both play the item.
			case 14:
				playTrack(index);
				break;
			case 15:
				playTrack(index);
				break;
			// Pause (16) and stop (17) reach the service only when this index is the current track
			// of the playlist the service holds.
			case 16:
				boolean callService = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						callService = true;
					}
					if (callService) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Intent playService = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(playService);
					}
				}
				break;
			case 17:
				callService = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						callService = true;
					}
					if (callService) {
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						Intent stopService = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(stopService);
					}
				}
				break;
			// Rewinds to the start: the service seeks to 0 when this is its current track, and the
			// cache's stored progress for the uri is reset. The list is redrawn only if one of
			// these happened.
			case 18:
				boolean progressChanged = false;
				if (audioService != null && playlist != null) {
					if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
						progressChanged = true;
						audioService.syncPlaylist();
						audioService.setAutoPlay(false);
						audioService.seekTo(0);
						if (cacheService != null) {
							cacheService.setProgress(playlist.getUri(index), 0);
						}
					} else if (cacheService != null) {
						cacheService.setProgress(playlist.getUri(index), 0);
						progressChanged = true;
					}
				}
				if (progressChanged) {
					BaseAdapter adapter = (BaseAdapter) getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			// Deletes the cached file directly, or through a DELETE intent when the cache service
			// is not bound.
			case 19:
				if (playlist != null) {
					audioItem = playlist.getItem(index);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCache(audioItem.getUri());
							break;
						}
						Intent deleteIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
						deleteIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
						startService(deleteIntent);
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
			return handled;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);
		// The controls layout is inflated into the stub, and the stub is hidden if inflation gives
		// nothing.
		ViewStub musicControls = (ViewStub) findViewById(R.id.music_controls);
		if (musicControls != null) {
			musicControls.setLayoutResource(R.layout.music_controls);
			// With View.NO_ID, the inflated layout keeps its own root id.
			musicControls.setInflatedId(View.NO_ID);
			View inflated = musicControls.inflate();
			if (inflated == null) {
				musicControls.setVisibility(View.GONE);
			} else {
				TextView titleView = (TextView) inflated.findViewById(R.id.track_title);
				if (titleView != null) {
					try {
						titleView.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException e) {}
				}
			}
		}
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
		ImageButton button = (ImageButton) findViewById(R.id.prev);
		if (button != null) {
			button.setOnClickListener(this);
		}
		button = (ImageButton) findViewById(R.id.next);
		if (button != null) {
			button.setOnClickListener(this);
		}
		View shuffle = findViewById(R.id.indicator_shuffle_box);
		if (shuffle != null) {
			shuffle.setOnClickListener(this);
		}
		View repeat = findViewById(R.id.indicator_repeat_box);
		if (repeat != null) {
			repeat.setOnClickListener(this);
		}
		// The theme is resolved once per instance and reused by onStart's refreshTheme.
		if (actionBarTheme == -1) {
			actionBarTheme = ActionBarHelper.getThemeId((Context) this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarTheme);
		}
		ListView listView = getListView();
		// Long presses on rows open the menu built in onCreateContextMenu.
		registerForContextMenu(listView);
		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio154553_background_image);
		}
		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7F333333);
		}
		boolean wasShowingTrackInfo = false;
		// Restores what onSaveInstanceState wrote; the keys, including LastBad7Html, must match
		// there.
		if (savedInstanceState != null) {
			wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			lastBadHtml = savedInstanceState.getString("LastBad7Html");
			this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");

			// A fetch that was in progress at save time also counts as showing info, which changes
			// the max age of the load below.
			if (this.pendingItem != null) {
				wasShowingTrackInfo = true;
			}

			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
			trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		// Only a start without saved state may auto-play track 0 in restoreListState.
		initialLoad = savedInstanceState == null;
		// While the manager is already loading or expanding, no new request is sent, because its
		// broadcast will deliver the playlist. On recreation the two flags already came from the
		// bundle.
		boolean isPlaylistServiceActive = Audio154553_PlaylistManager.isLoadingOrExpanding(this);
		if (isPlaylistServiceActive) {
			if (savedInstanceState == null) {
				needRefreshAction = playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio154553_track_types, R.array.Audio154553_track_files);
			}
			if (Audio154553_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		} else {
			// Expandable arrays go through the manager; otherwise the playlist is built here from
			// the four arrays and shown at once.
			playlistIsExpandable = Playlist.isExpandable(this, R.array.Audio154553_track_types, R.array.Audio154553_track_files);
			if (playlistIsExpandable) {
				needRefreshAction = true;
				// A day. When a track info dialog is being restored, 0 is passed instead.
				long maxAge = wasShowingTrackInfo ? 0 : DateUtils.DAY_IN_MILLIS;
				startPlaylistLoad(maxAge);
			} else {
				playlist = new PlaylistBuilder(this).setName("Audio154553/playlist_623324_598190_154553").setTracks(this, R.array.Audio154553_track_files, R.array.Audio154553_track_titles, R.array.Audio154553_track_descriptions, R.array.Audio154553_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode()).setOwnerClass(getClass().getName()).build();
				restoreListState(listView);
			}
		}
		// The volume keys change music volume on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		AdManager.init(this, (LinearLayout) findViewById(R.id.contentLayout));
		ScreenHelper.setup(this);
		Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
	}

	/**
	 * Each item's id is the list position and its group selects the action in
	 * onContextItemSelected. Positions outside the playlist get no items, the track info entry
	 * needs a non-null item, and the ringtone entry also needs a phone radio.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int index = info.position + listOffset;
		if (playlist != null && playlist.isValidIndex(index)) {
			AudioItem audioItem = playlist.getItem(index);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled && hasPhoneService()) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	/**
	 * Id 0 is the about dialog. trackInfoView is kept so onPrepareDialog can fill it and
	 * onSaveInstanceState can read its scroll.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = AboutDialogs.createAboutDialog(this);
			break;
		case TRACK_INFO_DIALOG_ID:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView).setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this)).setOnCancelListener(new TrackInfoCancelListener(this)).create();
			break;
		// Its fetch starts in onPrepareDialog, which runs each time the dialog is shown.
		case GETTING_TRACK_INFO_DIALOG_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			dialog = progressDialog;
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * The share provider gets the intent as it stands when the menu is built. When a refresh
	 * action is needed, its item is kept for showRefreshProgress and a spinner requested earlier
	 * is shown now.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.audio_list_options_menu, menu);
		if (showShareAction) {
			MenuItem menuItem = menu.findItem(R.id.share);
			if (menuItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) menuItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(createShareIntent());
				}
			}
		} else {
			menu.removeItem(R.id.share);
		}
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);
			if (startProgressWhenReady) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Cancels a running fetch and drops the service and background image references.
	 */
	@Override
	protected void onDestroy() {
		AdManager.onDestroy(this);
		super.onDestroy();
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}
		pendingItem = null;
		audioService = null;
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		int index = position + listOffset;
		if (index >= 0) {
			playTrack(index);
		}
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Refresh saves the list position first so restoreListState can return to it after expansion.
	 * The repeat items need a playlist, and items not marked handled go to ActionBarHelper and
	 * then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.goto_current_track:
			Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			break;
		case R.id.repeat_mode_all:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ALL_TRACKS, null);
				break;
			}
			handled = false;
			break;
		case R.id.shuffle_mode_off:
			setPlayOrder(PlayOrder.SEQUENTIAL, null);
			handled = false;
			break;
		case R.id.refresh:
			saveListPosition();
			expandPlaylist();
			break;
		case R.id.shuffle_mode_on:
			setPlayOrder(PlayOrder.SHUFFLE, null);
			handled = false;
			break;
		case R.id.repeat_mode_off:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.OFF, null);
				break;
			}
			handled = false;
			break;
		case R.id.stop:
			if (this.audioService != null) {
				Intent intent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
				startService(intent);
			}
			break;
		case R.id.share:
			startActivity(createShareIntent());
			break;
		case R.id.repeat_mode_single:
			if (this.playlist != null) {
				setRepeatMode(RepeatMode.ONE_TRACK, null);
				break;
			}
			handled = false;
			break;
		default:
			handled = false;
			break;
		}
		return (handled || ActionBarHelper.handleOptionsItem(this, item)) ? true : super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AdManager.onPause(this);
		super.onPause();
		// The position is saved on every pause, so restoreListState can bring it back.
		saveListPosition();
		retainingConfig = false;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// The title falls back to track_has_no_title. Each other section shows its heading, line
		// and text only when its string is non-empty, and the description also restores the saved
		// scroll after layout.
		if (id == TRACK_INFO_DIALOG_ID) {
			if (!(!showingTrackInfo || trackInfoView == null || trackInfoView == null)) {
				View heading;
				View line;
				TextView tv = (TextView) trackInfoView.findViewById(R.id.title_text);
				if (tv != null) {
					if (trackInfoTitle == null || trackInfoTitle.length() <= 0) {
						tv.setText(getString(R.string.track_has_no_title));
					} else {
						tv.setText(trackInfoTitle);
					}
				}
				heading = trackInfoView.findViewById(R.id.artist_heading);
				line = trackInfoView.findViewById(R.id.artist_line);
				tv = (TextView) trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist == null || trackInfoArtist.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoArtist);
						tv.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.album_heading);
				line = trackInfoView.findViewById(R.id.album_line);
				tv = (TextView) trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum == null || trackInfoAlbum.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoAlbum);
						tv.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.year_heading);
				line = trackInfoView.findViewById(R.id.year_line);
				tv = (TextView) trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear == null || trackInfoYear.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoYear);
						tv.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.shoutcast_heading);
				line = trackInfoView.findViewById(R.id.shoutcast_line);
				tv = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast == null || trackInfoShoutcast.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoShoutcast);
						tv.setVisibility(View.VISIBLE);
					}
				}
				heading = trackInfoView.findViewById(R.id.description_heading);
				line = trackInfoView.findViewById(R.id.description_line);
				tv = (TextView) trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription == null || trackInfoDescription.length() <= 0) {
					if (heading != null) {
						heading.setVisibility(View.GONE);
					}
					if (line != null) {
						line.setVisibility(View.GONE);
					}
					if (tv != null) {
						tv.setVisibility(View.GONE);
					}
				} else {
					if (heading != null) {
						heading.setVisibility(View.VISIBLE);
					}
					if (line != null) {
						line.setVisibility(View.VISIBLE);
					}
					if (tv != null) {
						tv.setText(trackInfoDescription);
						tv.setVisibility(View.VISIBLE);
						ScrollView sv = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
						if (sv != null) {
							sv.post(new ScrollPositionRunnable(this, sv));
						}
					}
				}
			}
		} else if (id == GETTING_TRACK_INFO_DIALOG_ID) {
			AudioItem item = pendingItem;
			if (item != null) {
				// Live streams are fetched by MetadataTask2 unless the uri equals lastBadHtml; in
				// that case empty info is shown at once.
				if (item.getSource().isLiveStream()) {
					if (differsFromLastBad(item.getUri())) {
						pendingItem = item;
						MetadataTask2 task = new MetadataTask2(new StreamMetadataCallback(this, item));
						trackInfoTask = task;
						task.execute(new String[] { item.getUri() });
					} else {
						showTrackInfo(item, LoadedTrack.empty());
					}
				} else {
					pendingItem = item;
					TrackMetadataCallback callback = new TrackMetadataCallback(this, item);
					// Assets are opened from the playlist folder: folder "tracks" and uri "a.mp3"
					// give "tracks/a.mp3", while an empty or null folder leaves the uri as it is.
					if (item.isAsset()) {
						MetadataTask task2 = new MetadataTask(callback);
						trackInfoTask = task2;
						try {
							String trackName = item.getUri();
							String folder = playlist != null ? playlist.getFolder() : null;
							if (!(folder == null || "".equals(folder))) {
								trackName = folder + "/" + trackName;
							}
							AssetFileDescriptor asset = getAssets().openFd(trackName);
							task2.execute(new AssetFileDescriptor[] { asset });
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							pendingItem = null;
							if (handler != null) {
								showTrackInfo(item, LoadedTrack.empty());
							}
						}
					} else {
						// Any other item is read as a stream from its uri.
						StreamTask task3 = new StreamTask(callback);
						trackInfoTask = task3;
						task3.execute(new String[] { item.getUri() });
					}
				}
			} else if (handler != null) {
				// With no pending item, MissingTrackInfoRunnable is posted instead.
				handler.post(new MissingTrackInfoRunnable(this));
			}
		}
	}

	/**
	 * Checks the submenu entries that match the stored play order and repeat mode each time the
	 * menu opens.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		SubMenu sub;
		MenuItem item = menu.findItem(R.id.shuffle_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				MenuItem child = sub.findItem(getPlayOrder() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);
				if (child != null) {
					child.setChecked(true);
				}
			}
		}
		item = menu.findItem(R.id.repeat_mode);
		if (item != null) {
			sub = item.getSubMenu();
			if (sub != null) {
				RepeatMode repeatMode = getRepeatMode();
				int id = R.id.repeat_mode_off;
				switch (repeatMode) {
				case OFF:
					id = R.id.repeat_mode_off;
					break;
				case ONE_TRACK:
					id = R.id.repeat_mode_single;
					break;
				case ALL_TRACKS:
					id = R.id.repeat_mode_all;
					break;
				}
				item = sub.findItem(id);
				if (item != null) {
					item.setChecked(true);
				}
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// For expandable playlists the manager's last status decides: EXPANDED expands again and
		// SAVED loads a copy up to a day old; any other status does nothing.
		if (playlistIsExpandable) {
			AdManager.onRestart();
			PlaylistStatus status = Audio154553_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				startPlaylistLoad(DateUtils.DAY_IN_MILLIS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		// Handed to onResume, which applies it and clears it.
		listState = state.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (listState != null) {
			getListView().onRestoreInstanceState(listState);
			listState = null;
		}
		AdManager.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Every key written here is read back in onCreate or onRestoreInstanceState. The dialog
		// scroll is written only while info is showing and its scroll view is found.
		super.onSaveInstanceState(outState);
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (pendingItem != null) {
			outState.putParcelable("GettingTrackInfo", pendingItem);
		}
		outState.putString("LastBad7Html", lastBadHtml);
		outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		outState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
		outState.putString("StatusText", statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdManager.onStart(this);
		ActionBarHelper.refreshTheme(getSupportActionBar(), actionBarTheme);
		playerType = PodcastPreferences.getPlayerType(this);
		// The audio service is bound once per start and stop cycle, guarded by both flags.
		// cacheBindRequested takes bindService's result, so a failed bind is tried again on the
		// next start.
		if (!serviceBound && !bindRequested) {
			bindRequested = true;
			Intent serviceIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.audio.action.START", null, this, AudioService.class);
			serviceIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
			bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
		}
		if (!cacheBindRequested) {
			cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
		}
		// Each receiver is created and registered only while its field is null, and onStop
		// unregisters it and nulls the field, so registrations pair up.
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new Audio154553$AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			setRingtoneReceiver = new Audio154553$SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}
		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154553.PlaylistManager.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistManagerReceiver = new Audio154553$PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}
		if (audioCacheServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADING");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DELETED");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheServiceReceiver = new Audio154553$AudioCacheServiceReceiver();
			audioCacheServiceReceiver.activity = this;
			registerReceiver(audioCacheServiceReceiver, filter);
		}
		// Refreshes the seek bar from whatever service state is already known.
		updateSeekBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves an expandable playlist unless the manager is already saving or expanding. Then
		// everything onStart set up is undone, and the cached title and seek bar views are dropped
		// so they are looked up again.
		if (playlistIsExpandable && !Audio154553_PlaylistManager.isSavingOrExpanding(this)) {
			requestSavePlaylist();
		}
		if (task != null) {
			task.cancel(true);
			task = null;
		}
		if (bindRequested) {
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}
		if (cacheBindRequested) {
			unbindService(cacheConnection);
			cacheBindRequested = false;
			cacheBound = false;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (setRingtoneReceiver != null) {
			unregisterReceiver(setRingtoneReceiver);
			setRingtoneReceiver = null;
		}
		if (playlistManagerReceiver != null) {
			unregisterReceiver(playlistManagerReceiver);
			playlistManagerReceiver = null;
		}
		if (audioCacheServiceReceiver != null) {
			unregisterReceiver(audioCacheServiceReceiver);
			audioCacheServiceReceiver = null;
		}
		trackTitle = null;
		seekBar = null;
		hideRefreshProgress();
		AdManager.onStop(this);
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
