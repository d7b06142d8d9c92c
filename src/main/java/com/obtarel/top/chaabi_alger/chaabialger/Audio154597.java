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
 * Activity to play audio streams and files.
 */
public class Audio154597 extends SherlockListActivity
        implements View.OnClickListener {
    /**
     * Dialog id of the About dialog.
     */
    static final int DIALOG_ABOUT = 0;
    /**
     * Dialog id of the track info dialog.
     */
    static final int DIALOG_TRACK_INFO = 2;
    /**
     * Dialog id of the "getting track info" progress dialog.
     */
    static final int DIALOG_GET_TRACK_INFO = 3;
    /**
     * Context menu groups.
     */
    private static final int CONTEXT_SET_RINGTONE_GROUP = 1;
    /**
     * Context menu actions are told apart by group id alone, because onCreateContextMenu stores
     * the clicked list position in the item id. Every group value must stay distinct. A group not
     * matched in onContextItemSelected falls through to the superclass.
     */
    private static final int CONTEXT_SET_NOTIFICATION_SOUND_GROUP = 2;
    private static final int CONTEXT_SET_ALARM_SOUND_GROUP = 3;
    private static final int CONTEXT_SHARE_GROUP = 4;
    private static final int CONTEXT_TRACK_INFO_GROUP = 6;
    private static final int CONTEXT_DOWNLOAD_GROUP = 11;
    private static final int CONTEXT_DOWNLOAD_ONLY_GROUP = 12;
    private static final int CONTEXT_CANCEL_DOWNLOAD_GROUP = 13;
    private static final int CONTEXT_PLAY_TRACK_GROUP = 14;
    private static final int CONTEXT_PLAY_NEXT_GROUP = 15;
    private static final int CONTEXT_PAUSE_TRACK_GROUP = 16;
    private static final int CONTEXT_STOP_TRACK_GROUP = 17;
    private static final int CONTEXT_RESET_POSITION_GROUP = 18;
    private static final int CONTEXT_REMOVE_CACHED_GROUP = 19;
    /**
     * Name of the shared preferences holding the play modes.
     */
    private static final String PREFS_NAME = "com.obtarel.top.chaabi_alger.chaabialger.AudioActivity";
    /**
     * History file used by the share action provider.
     */
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
    /**
     * Maximum age of a loaded playlist.
     */
    private static final long ONE_DAY_MILLIS = 86400000L;
    /**
     * True to allow a song to be set as a ringtone, false to hide the option
     */
    private boolean ringtoneEnabled = true;
    /**
     * True to allow a song to be set as a notification sound, false to hide the option
     */
    private boolean notificationEnabled = true;
    /**
     * True to allow a song to be set an alarm sound, false to hide the option
     */
    private boolean alarmEnabled = true;
    /**
     * True to allow a song to be shared, false to hide the option.
     */
    private boolean shareEnabled = true;
    /**
     * True to show the share action in the options menu.
     */
    private boolean shareMenuEnabled = true;
    /**
     * The activity JSON file containing the playlist to use.
     */
    private static final String FILENAME = "Audio154597_playlist.json";
    /**
     * The playlist shown in the list. It will be null if it hasn't been loaded yet.
     */
    Playlist playlist;
    /**
     * The seek bar that shows the current position of the media.
     */
    SeekBar seekBar;
    /**
     * The textview for the current time of the current track.
     */
    TextView currentTimeView;
    /**
     * The textview for the total time of the current track.
     */
    private TextView totalTimeView;
    /**
     * The label for the current track.
     */
    private TextView trackTitleView;
    /**
     * The image view to use as a background.
     */
    private ImageView backgroundImage;
    /**
     * The play button.
     */
    private ImageButton playButton;
    /**
     * The pause button.
     */
    private ImageButton pauseButton;
    /**
     * The status message to show.
     */
    String statusText;
    /**
     * AudioService to handle playback.
     */
    AudioService audioService;
    /**
     * AudioCacheService to manage the cache.
     */
    AudioCacheService audioCacheService;
    /**
     * A Toast instance that can be reused to display short status messages.
     */
    private Toast toast = null;
    /**
     * True if the service is bound.
     */
    boolean serviceBound = false;
    /**
     * True if a bind has been requested.
     */
    private boolean bindRequested = false;
    /**
     * True if the cache service is bound.
     */
    boolean cacheServiceBound;
    /**
     * Receives service sent broadcasts.
     */
    private Audio154597$AudioServiceReceiver audioServiceReceiver;
    /**
     * Receiver for playlist manager broadcasts.
     */
    private Audio154597$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio154597$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /** Set while a bind to the cache service is in flight or made; onStop() clears it. */
    private boolean cacheBindRequested;
    /**
     * Receiver for set ringtone broadcasts.
     */
    private Audio154597$SetRingtoneReceiver setRingtoneReceiver;

    /**
     * The playback source from the podcast preferences.
     */
    private PlayerType playerType = PlayerType.STREAM;
    /**
     * The current theme.
     */
    int themeId = -1;
    /**
     * Background task that is cancelled when the activity stops.
     */
    CacheSyncTaskVariant cacheSyncTask;
    /**
     * Boolean indicating the playlist might get expanded after loading
     */
    private boolean playlistIsExpandable;
    /**
     * Whether or not to start playback automatically.
     */
    boolean autoPlayPending;
    /**
     * True while the instance is retained across a configuration change.
     */
    private boolean retainedInstance;
    /**
     * For retaining scroll position in the list.
     */
    private Parcelable listState;
    private static boolean sDefaultFlag = true;
    /**
     * Shared by all instances. onCreate asks it whether the home button acts as "up" for the
     * "list" screen.
     */
    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
    /**
     * The refresh menu item.
     */
    private MenuItem refreshMenuItem;
    /**
     * For deferring progress request until action is ready.
     */
    private boolean progressRequested;
    /**
     * True if the refresh action should be shown.
     */
    private boolean needRefreshAction;
    boolean blinkVisible = false;

    /**
     * Boolean indicating whether or not track info is being shown.
     */
    boolean showingTrackInfo;
    /**
     * The title to display (track info).
     */
    String trackInfoTitle;
    /**
     * The album to display (track info).
     */
    String trackInfoAlbum;
    /**
     * The artist to display (track info).
     */
    String trackInfoArtist;
    /**
     * The year to display (track info).
     */
    String trackInfoYear;
    /**
     * The shoutcast data to display (track info).
     */
    String trackInfoShoutcast;
    /**
     * The description for the current track (track info).
     */
    String trackInfoDescription;
    /**
     * Cached track info view.
     */
    private View trackInfoView;
    /**
     * Cached track info scroll position.
     */
    int trackInfoScrollY;
    /**
     * Audio item for which track info is being loaded.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Task to load track metadata.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Most recent URL whose HTML couldn't be parsed.
     */
    volatile String lastBadHtml;

    /**
     * Handler for posting runnables to the UI thread.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Display rotation when the activity was created.
     */
    private int displayRotation = -1;
    /**
     * Offset added to list positions to get playlist indices.
     */
    private int listOffset;

    /**
     * Class for interacting with the main interface of the AudioService.
     */
    private ServiceConnection audioServiceConnection = new PlaybackServiceConnection2(this);

    /**
     * Class for interacting with the main interface of the AudioCacheService.
     */
    private ServiceConnection cacheServiceConnection = new CacheServiceConnection3(this);
    /**
     * Starts and stops blinking the current time while playback is paused.
     */
    ProgressController controlsHelper = new ProgressController(new BlinkRunnable2(this));
    /**
     * Runnable that updates the progress bar, posted by updateSeekBar().
     */
    Runnable progressUpdater = new ProgressUpdateRunnable3(this);

    /**
     * Gets now playing text for the specified audio item.
     *
     * @param item an audio item, which may be null.
     * @return the now playing text.
     */
    private String getNowPlayingText(AudioItem item) {
        // Builds "title (artist, album, year)" from whichever parts are non-empty, then wraps it
        // in the listening_to string. Example: title "Song", artist "A", no album and year "1999"
        // give "Song (A, 1999)". If the title is empty, the URI is used alone with no details
        // appended. A null item passes an empty text to the format.
        String text;
        boolean hasArtist = true;
        boolean hasAlbum = true;
        boolean hasYear = true;
        String artist = "";
        String album = "";
        String year = "";
        // Becomes true once anything has been written inside the parentheses, so the next part
        // gets a ", " separator.
        boolean commaAppended = false;
        if (item != null) {
            text = item.getTitle();
            if (text == null || text.length() <= 0) {
                String uri = item.getUri();
                if (uri != null && uri.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            } else {
                artist = item.getArtist();
                if (artist == null || artist.length() <= 0) {
                    hasArtist = false;
                }
                album = item.getAlbum();
                if (album == null || album.length() <= 0) {
                    hasAlbum = false;
                }
                year = item.getYear();
                if (year == null || year.length() <= 0) {
                    hasYear = false;
                }
                // Parentheses are added only when at least one detail exists, so a bare title
                // never gets "()".
                if (hasArtist || hasAlbum || hasYear) {
                    text += " (";
                    if (hasArtist) {
                        text += artist;
                        commaAppended = true;
                    }
                    if (hasAlbum) {
                        if (commaAppended) {
                            text += ", " + album;
                        } else {
                            text += album;
                            commaAppended = true;
                        }
                    }
                    if (hasYear) {
                        if (commaAppended) {
                            text += ", " + year;
                        } else {
                            text += year;
                        }
                    }
                    text += ")";
                }
                // Reached only for items with a title, and the URI follows after one space. An
                // item without a title already shows its URI as the text.
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else {
            text = "";
        }
        text = getString(R.string.listening_to, text);
        return text;
    }

    /**
     * Sets the specified track as a ringtone.
     *
     * @param index index of the item to set.
     * @param type  the type of sound: TYPE_RINGTONE, TYPE_NOTIFICATION, or TYPE_ALARM.
     */
    private void setAsSound(int index, int type) {
        AudioItem item;

        // The checks run in this order: external storage, playlist, item, live stream, phone
        // radio. Each failure shows its own toast and starts nothing.
        boolean isMounted = "mounted".equals(Environment.getExternalStorageState());
        if (isMounted) {
            if (playlist != null) {
                // An out-of-range index yields a null item and the "could not get selected item"
                // toast instead of an exception.
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                } else {
                    item = null;
                }
                if (item != null) {
                    // Live streams are refused for all three sound types.
                    if (item.getSource().isLiveStream()) {
                        Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Only a ringtone needs a phone radio; notification and alarm sounds are
                        // allowed on any device. The same phone check hides the ringtone entry in
                        // onCreateContextMenu.
                        if (hasPhoneService() || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent downloadIntent = new Intent(this, SetRingtoneService.class);
                            // The item, playlist folder and sound type travel as extras, and the
                            // keys must match what SetRingtoneService reads. The outcome comes
                            // back as a RINGTONE_SET or ERROR broadcast.
                            downloadIntent.putExtra(
                                    "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_ITEM", item);
                            downloadIntent.putExtra(
                                    "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_FOLDER",
                                    playlist.getFolder());
                            downloadIntent.putExtra(
                                    "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(downloadIntent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi,
                                    Toast.LENGTH_LONG).show();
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
            Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the JSON file with the list of audio tracks.
     */
    private void loadPlaylist(long maxAgeMillis) {
        // Use the playlist manager to get the playlist
        Intent loadPlaylistIntent = new Intent(
                "com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.action.LOAD",
                null, this, Audio154597_PlaylistManager.class);
        // Loading is asynchronous. The result comes back as a PLAYLIST_LOADED or
        // PLAYLIST_NOT_LOADED broadcast, which playlistManagerReceiver handles only between
        // onStart and onStop. Save and expand use the same FILENAME key, so all three act on one
        // file.
        loadPlaylistIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME",
                FILENAME);
        loadPlaylistIntent.putExtra(
                "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loadPlaylistIntent);
    }

    /**
     * Updates the list according to the current playlist.
     *
     * @param listView         the playlist view to update.
     */
    void updateList(ListView listView) {
        // The first call creates the adapter, and later calls only swap the playlist into the same
        // adapter. A null list view makes the whole call a no-op, including the autoplay step.
        if (listView != null) {
            // Update the list adapter
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(
                        this, playlist, R.layout.audio_list_row_audio154597);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }
            // Restore the scroll position from the last time the activity ran
            SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                // Restores the position written by saveListPosition. With nothing saved, this is
                // row 0 at offset 0.
                int listPos = settings.getInt("listIndex", 0);
                int listViewTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listPos, listViewTop);
            }

            // Autoplay waits until both the playlist and the service exist, so it may fire on a
            // later call. Once checked, it is cleared even if playback was not started, so it
            // happens at most once per fresh launch.
            if (autoPlayPending && playlist != null && audioService != null) {
                // If the service is already playing this playlist, it is left alone rather than
                // restarted at track 0.
                boolean isOurPlaylist = playlist.isSameAs(audioService.getPlaylist());
                // Special handling for starting playback
                if (audioService.isIdle() ||
                        (audioService.isStopped() && !isOurPlaylist)) {
                    // The service is idle or running another playlist, so start ours
                    playTrack(0);
                }
                // Only do this initialization once
                autoPlayPending = false;
            }
        }
    }

    /**
     * Fills in the track info fields from the item and its stream metadata.
     *
     * @param item     the audio item.
     * @param metadata the stream metadata (null is acceptable).
     */
    void setTrackInfo(AudioItem item, LoadedTrack metadata) {
        // Compared by identity with the empty() instance; that instance is treated the same as
        // null. item must not be null here.
        if (metadata != null && metadata != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");
            if (metadata.getSongTitle().length() > 0) {
                // Example: item "Radio" with stream song "Tune" gives "Radio", a blank line, then
                // "Tune".
                trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + metadata.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            // A non-zero stream status counts as online. Listener counts and bitrate follow, one
            // per line.
            trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(lineSeparator)
                    .append(getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(),
                            metadata.getUniqueListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(lineSeparator)
                    .append(getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        // Artist, album and year are always cleared, so onPrepareDialog hides those rows for every
        // item loaded through here.
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Posts track info on the main thread (from the worker thread).
     *
     * @param item the audio item.
     * @param info the track metadata (null is acceptable).
     */
    void postTrackInfo(AudioItem item, LoadedTrack info) {
        // Clear the in-progress flag
        trackInfoTask = null;
        // Runs on the worker thread. The in-progress fields are cleared first, then the UI work is
        // posted to the main thread through mainHandler.
        gettingTrackInfoItem = null;
        if (mainHandler != null) {
            mainHandler.post(new TrackLoadRunnable(this, item, info));
        }
    }

    /**
     * Updates the shuffle indicator
     *
     * @param mode the playlist mode
     */
    private void updateShuffleIndicator(PlayOrder mode) {
        ImageView shuffleView;
        shuffleView = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleView != null) {
            // Any mode other than SHUFFLE shows the off indicator.
            switch (mode) {
                case SEQUENTIAL:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    /**
     * Sets the shuffle mode for the playlist, service and shared preferences.
     *
     * @param mode    the new playlist mode.
     * @param message if non-null, a message to show.
     */
    private void setShuffleMode(PlayOrder mode, String message) {
        // The local playlist is reshuffled every time SHUFFLE is chosen, even if it was already
        // shuffled.
        if (playlist != null) {
            playlist.setPlayOrder(mode);
            if (mode == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        Playlist servicePlaylist;
        if (audioService != null) {
            servicePlaylist = audioService.getPlaylist();
        } else {
            servicePlaylist = null;
        }
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(mode);
            // The service's copy is reshuffled only when its order differs from the local
            // playlist's, so both keep the same order when they hold the same list. With no local
            // playlist, it is always shuffled.
            if (mode == PlayOrder.SHUFFLE) {
                // Specially handle shuffle
                boolean shuffleNeeded;
                if (playlist != null) {
                    shuffleNeeded = !servicePlaylist.hasSameOrder(playlist);
                } else {
                    shuffleNeeded = true;
                }
                if (shuffleNeeded) {
                    servicePlaylist.shuffle();
                }
            }
        }
        // Update the indicator graphic
        updateShuffleIndicator(mode);
        // Save the playlist mode preference
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                // Stored as the enum name and read back by getPlaylistMode with valueOf, so
                // renaming a constant breaks previously saved values.
                edit.putString("PLAYLIST_MODE", mode.name());
                edit.commit();
            }
        }
        // Options menu calls pass null and show no toast; button clicks pass a message.
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the repeat mode indicator.
     *
     * @param mode the repeat mode
     */
    private void updateRepeatIndicator(RepeatMode mode) {
        ImageView repeatView;

        repeatView = (ImageView) findViewById(R.id.indicator_repeat);
        if (repeatView != null) {
            switch (mode) {
                case OFF:
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatView.setImageDrawable(
                            getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    /**
     * Sets the repeat mode.
     *
     * @param mode    the new repeat mode.
     * @param message if non-null, a message to show.
     */
    private void setRepeatMode(RepeatMode mode, String message) {
        // Update the service
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }
        updateRepeatIndicator(mode);
        // Save to preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor edit = settings.edit();
            if (edit != null) {
                // Read back by getRepeatMode with valueOf, so the stored name must stay a valid
                // RepeatMode constant.
                edit.putString("REPEAT_MODE", mode.name());
                edit.commit();
            }
        }
        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Updates the play and pause buttons
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        // The pause button is shown only while this activity's own playlist is playing. In every
        // other case the play button is shown, so exactly one of the two is visible when both
        // exist.
        boolean bothButtonsVisible = isPlaying && isPlayingThisPlaylist();
        if (playButton == null) {
            // Get the button reference
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (!bothButtonsVisible) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                // Playing; hide the button
                playButton.setVisibility(View.GONE);
            }
        }
        // Show the pause button in the "playing" state
        if (pauseButton == null) {
            // Get the button reference
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (bothButtonsVisible) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                // Not playing; hide the button
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true if the URL is set and differs from the last one whose HTML could not be parsed.
     */
    boolean hasNewHtml(String url) {
        // A URL equal to lastBadHtml is not fetched again. A null URL also returns false, which
        // makes the caller show the item's own info.
        return url != null && !url.equals(lastBadHtml);
    }

    /**
     * Returns true if the cache service has a cached file for the URI.
     */
    boolean isCached(String uri) {
        // Needs the bound cache service to resolve the cache path. Returns false when that service
        // is not bound or the URI is empty.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    /**
     * Plays the track with the specified index.
     *
     * @param index the 0-based position of the track in the list.
     */
    void playTrack(int index) {
        // Select the track in our playlist
        if (playlist != null) {
            // index is used both as a playlist index and as an adapter position, so the two must
            // stay aligned.
            playlist.setCurrentIndex(index);
        }
        // Get the audio item at the specified index in the current playlist
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item == null) {
            // Return without trying to set an invalid item
        } else {
            // Without a bound service, nothing happens beyond selecting the track in the playlist.
            if (audioService != null) {
                // Hand our playlist to the service
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
                // Start the service
                Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                startIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", index);
                // Afterwards trackTitleView is cleared, which makes the next updateSeekBar set the
                // title from the service's now playing text.
                startService(startIntent);
                // Set flag to reset the current track title
                trackTitleView = null;
                // Check the service connection and update the seek bar
                if (!serviceBound) {
                    // bindRequested keeps onStart from issuing a second bind before the connection
                    // callback arrives.
                    bindRequested = true;
                    bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    // Already bound; update the seek bar
                    updateSeekBar();
                }
            }
        }
    }

    /**
     * Shows a short status message, reusing a single toast.
     */
    private void showToast(String message) {
        // One Toast is reused, so a new message replaces the shown one instead of queueing behind
        // it.
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Returns the ringtone type name (e.g. ringtone, notification sound, etc.).
     *
     * @param type RingtoneManager.TYPE_RINGTONE, etc.
     * @return the name
     */
    private String getRingtoneTypeName(int type) {
        String name;
        // Only the three RingtoneManager types are accepted; any other value throws
        // IllegalArgumentException.
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return name;
    }

    /**
     * Sets the total time
     */
    private void setTotalTime(String text) {
        // Check the total time text view
        if (totalTimeView == null) {
            // Get a reference to the text
            totalTimeView = (TextView) findViewById(R.id.time_total);
        }
        // Update the text view
        if (totalTimeView != null) {
            totalTimeView.setText(text);
        }
    }

    /**
     * Sets the current time
     */
    final void setCurrentTime(String text) {
        // Check the current time text view
        if (currentTimeView == null) {
            // Get a reference to the text
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        // Update the text view
        if (currentTimeView != null) {
            currentTimeView.setText(text);
        }
    }

    /**
     * Asks the playlist manager to expand the playlist and save it.
     */
    final void expandPlaylist() {
        Intent refreshIntent;

        // Expands from the resource arrays and saves the result under FILENAME. Completion arrives
        // as PLAYLIST_EXPANDED, or as ERROR with ERROR_EXPANDING, and both hide the progress shown
        // here.
        refreshIntent = new Intent(
                "com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Audio154597_PlaylistManager.class);
        // Built with the same path and id as the non-expandable playlist in onCreate, and with the
        // stored play and repeat modes.
        Playlist expandPlaylist = new PlaylistBuilder(this)
                .setName("Audio154597/playlist_623324_598190_154597")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        // Use the current play mode
                .setPlayOrder(getPlaylistMode())
                        // Use the current repeat mode
                .setRepeatMode(getRepeatMode())
                        // Assign an ID to the playlist (class name will do)
                .setOwnerClass(getClass().getName()).build();
        // The manager takes the playlist from its static slot, so setCurrentPlaylist must run
        // before startService.
        if (expandPlaylist != null) {
            // Set the playlist object for the playlist expander to use
            Audio154597_PlaylistManager.setCurrentPlaylist(expandPlaylist);
            // Specify the resource IDs for local file lists
            refreshIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Audio154597_track_files);
            refreshIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Audio154597_track_titles);
            refreshIntent.putExtra(
                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Audio154597_track_descriptions);
            refreshIntent.putExtra(
                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Audio154597_track_types);
            // Save the expanded playlist under the current name
            refreshIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME",
                    FILENAME);
            // Specify that the playlist should be saved after expanding
            refreshIntent.putExtra(
                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            // Start the service to process the action
            startService(refreshIntent);
            // Let the user know that something is happening
            showRefreshProgress();
        } else {
            // Without a playlist to expand, the list is redrawn with whatever playlist is already
            // held.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateList(getListView());
        }
    }

    /**
     * Sets the current track text view to the specified title
     */
    final void setTrackTitle(String title) {
        // Save the status title
        statusText = title;
        // Check the current track text view
        if (trackTitleView == null) {
            // Get a reference to the text
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        // Update the text view
        if (trackTitleView != null) {
            // statusText is kept even when the view is missing. onSaveInstanceState stores it and
            // onCreate restores it.
            trackTitleView.setText(title);
        }
    }

    /**
     * Gets the repeat mode from shared preferences, playlist or service, in that order.
     *
     * @return the repeat mode.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // With no stored value, the default is OFF. valueOf never returns null, so the
            // playlist and service fallbacks below apply only when no preferences object is
            // returned.
            mode = RepeatMode.valueOf(
                    settings.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getRepeatMode();
            } else if (audioService != null) {
                mode = audioService.getRepeatMode();
            } else {
                mode = RepeatMode.OFF;
            }
        }
        return mode;
    }

    /**
     * Gets the playlist mode from shared preferences, playlist or service, in that order.
     *
     * @return the playlist mode.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder mode = null;
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (settings != null) {
            // With no stored value, the default is SEQUENTIAL. As with the repeat mode, the
            // fallbacks below apply only when no preferences object is returned.
            mode = PlayOrder.valueOf(
                    settings.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }
        if (mode == null) {
            if (playlist != null) {
                mode = playlist.getPlayOrder();
            } else if (audioService != null) {
                mode = audioService.getPlayOrder();
            } else {
                mode = PlayOrder.SEQUENTIAL;
            }
        }
        return mode;
    }

    /**
     * Saves the list view position and the playlist state.
     */
    private void saveListPosition() {
        // Save the current ListView position
        ListView list = getListView();
        // Saves the first visible row and its top edge in pixels. Example: row 5 scrolled 20
        // pixels up is saved as listIndex 5 and listTop -20, and setSelectionFromTop in updateList
        // restores exactly that.
        int listPos = list.getFirstVisiblePosition();
        int listViewTop;

        View firstVisibleView = getListView().getChildAt(0);
        // An empty list has no child, so offset 0 is stored.
        if (firstVisibleView == null) {
            listViewTop = 0;
        } else {
            listViewTop = firstVisibleView.getTop();
        }

        SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listPos);
                editor.putInt("listTop", listViewTop);
                if (playlist != null) {
                    // Player state and current index are saved only when a playlist exists.
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                // commit writes synchronously, so the values are stored before this method
                // returns.
                editor.commit();
            }
        }
    }

    /**
     * Returns true if the audio service is playing the current playlist, and false otherwise
     */
    final boolean isPlayingThisPlaylist() {
        boolean isIt;
        if (audioService != null && playlist != null) {
            // Returns false while either the service or the playlist is missing.
            isIt = playlist.isSameAs(audioService.getPlaylist());
        } else {
            isIt = false;
        }
        return isIt;
    }

    /**
     * Returns true if the device has a phone radio (or its type can't be determined).
     *
     * @return true if it has a phone, false otherwise.
     */
    private boolean hasPhoneService() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // If no TelephonyManager is available, the device is assumed to have a phone.
        return tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Creates a share intent for the current track.
     *
     * @return the intent.
     */
    private Intent createShareIntent() {
        String text = "";
        // The text comes from, in order: the service's prepared track, the local playlist's
        // current item, and finally the app title.
        if (audioService != null && audioService.hasTrack()) {
            // Share the now playing message
            String title = audioService.getNowPlayingText();
            // The no_track placeholder is not shared as a title.
            if (title != null && title.length() > 0 &&
                    !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            }
        } else if (playlist != null) {
            // -1 means there is no current track. The text then stays empty and the app title is
            // used.
            if (playlist.getCurrentIndex() != -1) {
                text = getNowPlayingText(playlist.getCurrentItem());
            }
        }
        if (text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        return shareIntent;
    }

    /**
     * Shows the refresh progress bar.
     */
    private void showRefreshProgress() {
        // The options menu may not exist yet, so the request is remembered in progressRequested
        // and replayed by onCreateOptionsMenu.
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(R.layout.actionbar_indeterminate_progress);
            progressRequested = false;
        } else {
            progressRequested = true;
        }
    }

    /**
     * Hides the refresh progress bar.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem
                    .setActionView(null);
        }
        // Cleared even without a menu item, so a pending request is not replayed later.
        progressRequested = false;
    }

    /**
     * Stops blinking the current time and shows it.
     */
    void stopBlinkingTime() {
        // Acts only once currentTimeView has been looked up by setCurrentTime.
        if (controlsHelper != null && currentTimeView != null) {
            controlsHelper.stop();
            currentTimeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts blinking the current time.
     */
    void startBlinkingTime() {
        if (controlsHelper != null) {
            controlsHelper.start();
        }
    }

    /**
     * Resets the seek bar and the current time.
     */
    void resetSeekBar() {
        // Looked up again because onStop clears the reference.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Updates the shuffle and repeat indicators from the stored modes.
     */
    void updateIndicators() {
        updateShuffleIndicator(getPlaylistMode());
        updateRepeatIndicator(getRepeatMode());
    }

    /**
     * Brings the service's playlist in line with a newly loaded playlist and hands it to the service.
     *
     * @param newPlaylist the loaded playlist.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        // Carries the service's position into a freshly loaded playlist and hands the playlist
        // over. If the service holds some other playlist, the service is left untouched and this
        // method returns early.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                Playlist.prepare();
                // When the service's playlist is not the activity's current object but is the same
                // list as the new one, the service's current track is located in the new playlist.
                if (!servicePlaylist.equals(playlist)) {
                    if (!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's stored index is kept only if it still points at the track
                    // being played. Otherwise the track is searched by item, then by URI. If both
                    // return -1, the new playlist's index is left unchanged.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index),
                            audioService.getCurrentItem())) {
                        // Find the service's current track in the new playlist
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            index = newPlaylist.indexOf(currentItem);
                            if (index == -1) {
                                index = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }
                // The player state is copied whenever the service has a playlist, even when no
                // track was matched.
                newPlaylist.setPlayerState(audioService.getState());
            }
            // Also reached when the service has no playlist, so such a service always receives the
            // new one.
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Updates the seek bar
     */
    final void updateSeekBar() {
        // Get a reference to the seek bar
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        // Check the seek bar
        if (seekBar != null) {
            // Check to see if playback is active
            if (audioService != null && isPlayingThisPlaylist()) {
                // Playing; seek bar is enabled
                seekBar.setEnabled(true);
                // The seek bar is looked up on every call because onStop clears it. Duration and
                // position are read only once the service is prepared; until then the bar shows 0.
                if (audioService.hasTrack()) {
                    // Set the maximum length for this track
                    seekBar.setMax(audioService.getDuration());
                    // Check the current track text view
                    if (trackTitleView == null) {
                        // Update the current track text view
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    // Check the current position
                    int position = audioService.getPosition();
                    // -1 means the position is unknown, so the bar and label fall back to 0 and
                    // "0:00".
                    if (position != -1) {
                        // Playing; set the seek bar and current time labels
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        // Can't get current position; reset the time fields
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    // -1 means the duration is unknown, and "0:00" is shown.
                    int totalTime = audioService.getDuration();
                    if (totalTime != -1) {
                        // Total time is valid; update the total time view
                        setTotalTime(TimeFormat.format(totalTime));
                    } else {
                        // Can't get total duration; reset the time fields
                        setTotalTime("0:00");
                    }
                    // Check if the player is really playing right now
                    if (audioService.isPlaying()) {
                        // Playing; post a delayed Runnable to update the seek bar
                        seekBar.postDelayed(progressUpdater, 1000L);
                    }
                } else {
                    // Not playing the current media; reset the seek bar
                    seekBar.setProgress(0);
                }
                // Set the seek bar change listener
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListener(this));
                // Update the play and pause buttons for the current state
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                // Not playing; seek bar is disabled
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * Saves the playlist.
     */
    final void savePlaylist() {
        // Asynchronous. The manager takes the playlist from its static slot, so setCurrentPlaylist
        // must run before startService. Completion arrives as PLAYLIST_SAVED, which is ignored.
        Intent saveIntent = new Intent(
                "com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.action.SAVE",
                null, this, Audio154597_PlaylistManager.class);
        // Specify the activity JSON file to be updated
        saveIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME",
                FILENAME);
        // Store the current playlist
        Audio154597_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Process system back click to support navigation.
     */
    @Override
    public void onBackPressed() {
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Processes play and pause button clicks.
     *
     * @param view the UI object that was clicked.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();
            if (viewId == R.id.play) {
                if (audioService != null) {
                    // The local playlist is handed over on every play press, so the service
                    // switches to it even if it was playing another list.
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent startIntent = new Intent(audioService.getPlayAction(), null, this,
                            audioService.getClass());
                    // Resumes from the playlist's current index, or from 0 when there is no
                    // playlist.
                    startIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX",
                            playlist != null ? playlist.getCurrentIndex() : 0);
                    startIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
                    startService(startIntent);
                }
            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(),
                            null, this, audioService.getClass());
                    startService(pauseIntent);
                }
            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(),
                            null, this, audioService.getClass());
                    startService(stopIntent);
                }
            } else if (viewId == R.id.prev) {
                // While the service plays this list, the service moves the track; a true result
                // here also means audioService is non-null. Otherwise only the local selection
                // moves and the list is redrawn, and nothing starts playing.
                if (isPlayingThisPlaylist()) {
                    // This is our playlist, so let the service go back
                    Intent previousIntent = new Intent(audioService.getPreviousAction(),
                            null, this, audioService.getClass());
                    startService(previousIntent);
                } else if (playlist != null) {
                    // Go back to the previous track
                    playlist.previous();
                    // Update the list to show the new track
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.next) {
                // Same rule as for previous: the service moves only when it plays this list.
                if (isPlayingThisPlaylist()) {
                    // This is our playlist, so let the service go forward
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this,
                            audioService.getClass());
                    startService(nextIntent);
                } else if (playlist != null) {
                    // Go to the next track
                    playlist.moveToNext(AdvanceReason.MANUAL);
                    // Update the list to show the new track
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder shuffleMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL toggles back to SEQUENTIAL.
                if (shuffleMode == PlayOrder.SEQUENTIAL) {
                    setShuffleMode(PlayOrder.SHUFFLE,
                            getString(R.string.audio_shuffle_is_on));
                } else {
                    setShuffleMode(PlayOrder.SEQUENTIAL,
                            getString(R.string.audio_shuffle_is_off));
                }
            } else if (viewId == R.id.indicator_repeat_box) {
                RepeatMode repeatMode = getRepeatMode();
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF.
                switch (repeatMode) {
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
                }
            }
        }
    }

    /**
     * Handles context menu item clicks.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled;
        // Get the position in the list
        int menuInfoPosition = item.getItemId();
        if (menuInfoPosition == -1) {
            handled = super.onContextItemSelected(item);
        } else {
            handled = true;
            // Get the position in the playlist
            int position = listOffset + menuInfoPosition;
            // Determine which item was selected
            switch (item.getGroupId()) {
                // position is a playlist index: the list position plus listOffset.
                case CONTEXT_PLAY_TRACK_GROUP: {
                    // Play the track at the specified list position
                    playTrack(position);
                    break;
                }
                // Same action as playing the track: it starts immediately.
                case CONTEXT_PLAY_NEXT_GROUP: {
                    // Play the track at the specified list position
                    playTrack(position);
                    break;
                }
                case CONTEXT_PAUSE_TRACK_GROUP:
                    // Pause and stop act only when the chosen row is this playlist's current track
                    // in the service. Other rows are ignored.
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this,
                                audioService.getClass());
                        startService(pauseIntent);
                    }
                    break;
                case CONTEXT_STOP_TRACK_GROUP:
                    if (audioService != null && playlist != null
                            && playlist.isSameAs(audioService.getPlaylist())
                            && playlist.isCurrentIndex(position)) {
                        audioService.syncPlaylist();
                        audioService.setAutoPlay(false);
                        Intent stopIntent = new Intent(audioService.getStopAction(), null, this,
                                audioService.getClass());
                        startService(stopIntent);
                    }
                    break;
                case CONTEXT_RESET_POSITION_GROUP: {
                    if (audioService != null && playlist != null) {
                        boolean refreshList;
                        // For the service's current track, the player also seeks to 0. For any
                        // other track, only the cached progress is reset, which needs the bound
                        // cache service.
                        if (playlist.isSameAs(audioService.getPlaylist())
                                && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            // Move the current track back to the start
                            audioService.seekTo(0);
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(
                                        playlist.getUri(position), 0);
                            }
                            refreshList = true;
                        } else if (audioCacheService != null) {
                            audioCacheService.setProgress(
                                    playlist.getUri(position), 0);
                            refreshList = true;
                        } else {
                            refreshList = false;
                        }
                        // The list is redrawn only if something was reset, so rows show the new
                        // time.
                        if (refreshList) {
                            // Update the list to show the new time
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;
                case CONTEXT_SET_RINGTONE_GROUP:
                    if (ringtoneEnabled) {
                        // Set the track at the specified list position as a ringtone for
                        // this device
                        setAsSound(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case CONTEXT_SET_NOTIFICATION_SOUND_GROUP:
                    if (notificationEnabled) {
                        // Set the track at the specified list position as a notification
                        // sound for this device
                        setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case CONTEXT_SET_ALARM_SOUND_GROUP:
                    if (alarmEnabled) {
                        // Set the track at the specified list position as an alarm
                        // sound for this device
                        setAsSound(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                // Only downloadable, non-live items are fetched. Without a bound cache service,
                // the same request is sent by intent with AUTOPLAY true.
                case CONTEXT_DOWNLOAD_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getSource().isLiveStream()) {
                                    String uri = audioItem.getUri();
                                    if (audioCacheService != null) {
                                        // Download the track and play it
                                        audioCacheService.download(uri, false, true);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra(
                                                "com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", uri);
                                        downloadIntent.putExtra(
                                                "com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", true);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Same as the download above, but with AUTOPLAY false.
                case CONTEXT_DOWNLOAD_ONLY_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioItem.isCacheable()) {
                                if (!audioItem.getSource().isLiveStream()) {
                                    String uri = audioItem.getUri();
                                    if (audioCacheService != null) {
                                        // Download the track in the background
                                        audioCacheService.download(uri, false, false);
                                    } else {
                                        Intent downloadIntent = new Intent(
                                                "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD",
                                                null, getApplicationContext(), AudioCacheService.class);
                                        downloadIntent.putExtra(
                                                "com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", uri);
                                        downloadIntent.putExtra(
                                                "com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", false);
                                        startService(downloadIntent);
                                    }
                                }
                            }
                        }
                    }
                    break;
                // Cancelling needs the bound cache service; there is no intent fallback.
                case CONTEXT_CANCEL_DOWNLOAD_GROUP:
                    if (playlist != null) {
                        if (audioCacheService != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                // Cancel the download
                                audioCacheService.cancelDownload(audioItem.getUri());
                            }
                        }
                    }
                    break;
                // Removal works with or without a bound cache service, using a DELETE intent as
                // the fallback.
                case CONTEXT_REMOVE_CACHED_GROUP:
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent(
                                        "com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE",
                                        null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI",
                                        audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                // Shares the chosen row rather than the current track, so the text is built from
                // that item.
                case CONTEXT_SHARE_GROUP:
                    if (shareEnabled) {
                        // Share the specified item
                        Intent shareIntent = null;
                        if (playlist != null) {
                            // Share the track information
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String text = getNowPlayingText(audioItem);
                                if (text.length() == 0) {
                                    text = getString(R.string.listening_to,
                                            ActionBarHelper.getAppName(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist,
                                    Toast.LENGTH_LONG).show();
                        }
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                case CONTEXT_TRACK_INFO_GROUP:
                    if (playlist != null) {
                        // Load and display track information
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // gettingTrackInfoItem must be set before showDialog, because
                            // onPrepareDialog for DIALOG_GET_TRACK_INFO reads it to start loading.
                            gettingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                default:
                    // Treat all other groups as parent menu items
                    handled = super.onContextItemSelected(item);
                    break;
            }
        }
        return handled;
    }

    /**
     * Sets up the views and loads the playlist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        // The music controls come from a ViewStub and must be inflated before the play, pause and
        // time views are looked up below. NO_ID keeps the inflated root's own id.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(ViewStub.NO_ID);
            View stubView = stub.inflate();
            if (stubView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // Update the controls text color
                TextView textView = (TextView) stubView.findViewById(R.id.track_title);
                if (textView != null) {
                    // A color that fails to parse leaves the default text color.
                    try {
                        textView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }
        if (playButton == null) {
            // Get the button reference
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
            // Get the pause button reference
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
        View shuffleButton = findViewById(R.id.indicator_shuffle_box);
        if (shuffleButton != null) {
            shuffleButton.setOnClickListener(this);
        }
        View repeatButton = findViewById(R.id.indicator_repeat_box);
        if (repeatButton != null) {
            repeatButton.setOnClickListener(this);
        }
        // -1 marks a theme not yet resolved.
        if (themeId == -1) {
            // The current theme has not been initialized
            themeId = ActionBarHelper.getThemeId((Context) this);
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false,
                    homeUpPolicy.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        ListView listView = getListView();
        // Register the playlist view for a context menu
        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(),
                    R.drawable.audio154597_background_image);
        }
        View backgroundFrosting = findViewById(R.id.background_frosting);
        if (backgroundFrosting != null) {
            // ARGB with alpha 0x7F, about half opacity, giving dark grey over the background
            // image.
            backgroundFrosting.setBackgroundColor(0x7F333333);
        }
        // Restore the saved state if available
        boolean hasTrackInfo = false;
        if (savedInstanceState != null) {
            // These keys must match the ones written in onSaveInstanceState.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem =
                    savedInstanceState.getParcelable("GettingTrackInfo");
            // A track info load that was in progress counts as pending track info when the
            // playlist's maximum age is chosen below.
            if (gettingTrackInfoItem != null) {
                hasTrackInfo = true;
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
            progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistIsExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        // Autoplay only on a fresh launch, never after recreation such as rotation.
        autoPlayPending = savedInstanceState == null;
        // If the manager is already loading or expanding, no new request is sent; its broadcast
        // reaches the receiver registered in onStart. Expandability is recomputed only on a fresh
        // launch, since otherwise it comes from the saved state.
        if (Audio154597_PlaylistManager.isLoadingOrExpanding(this)) {
            if (savedInstanceState == null) {
                playlistIsExpandable = Playlist.isExpandable(
                        this,
                        R.array.Audio154597_track_types,
                        R.array.Audio154597_track_files);
                if (playlistIsExpandable) {
                    needRefreshAction = true;
                }
            }
            if (Audio154597_PlaylistManager.isExpanding(this)) {
                // Show the list refresh progress indicator
                showRefreshProgress();
            }
        } else {
            // Expandable playlists go through the asynchronous manager. Others are built here and
            // shown at once.
            playlistIsExpandable = Playlist.isExpandable(
                    this,
                    R.array.Audio154597_track_types,
                    R.array.Audio154597_track_files);
            if (playlistIsExpandable) {
                needRefreshAction = true;
                // Load the playlist using the playlist manager
                // Specify max age only if no track info is pending
                long maxAgeMillis;
                // Age 0 when track info is shown or pending, otherwise one day: 24 × 60 × 60 ×
                // 1000 = 86,400,000 ms.
                if (showingTrackInfo || hasTrackInfo) {
                    maxAgeMillis = 0;
                } else {
                    maxAgeMillis = ONE_DAY_MILLIS;
                }
                loadPlaylist(maxAgeMillis);
            } else {
                // Create a non-expandable playlist from the resource arrays
                playlist = new PlaylistBuilder(this)
                        .setName("Audio154597/playlist_623324_598190_154597")
                        .setTracks(this,
                                R.array.Audio154597_track_files,
                                R.array.Audio154597_track_titles,
                                R.array.Audio154597_track_descriptions,
                                R.array.Audio154597_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                // Use the current play mode
                        .setPlayOrder(getPlaylistMode())
                                // Use the current repeat mode
                        .setRepeatMode(getRepeatMode())
                                // Assign an ID to the playlist (class name will do)
                        .setOwnerClass(getClass().getName()).build();
                // Update the list
                updateList(listView);
            }
        }
        // Volume keys control the music stream
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.init(this, (LinearLayout) findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Populates the context menu for a list item.
     *
     * @param contextMenu the menu to populate.
     * @param view        the view that was clicked.
     * @param menuInfo    the context menu info.
     */
    @Override
    public void onCreateContextMenu(
            ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(contextMenu, view, menuInfo);
        // Get the position from the menu information
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // info.position is a list position, and adding listOffset gives the playlist index. The
        // menu items store the raw list position, and onContextItemSelected adds the offset again.
        int position = info.position + listOffset;
        // Populate the context menu with options that apply to the item
        if (playlist != null) {
            // An invalid index leaves the menu without entries.
            if (playlist.isValidIndex(position)) {
                AudioItem item = playlist.getItem(position);
                if (item != null) {
                    contextMenu.setHeaderTitle(item.getTitle());
                    contextMenu.add(CONTEXT_TRACK_INFO_GROUP, info.position, 0,
                            R.string.audio_context_menu_track_info);
                } else {
                    contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
                }
                // The ringtone entry is offered only on devices with a phone radio, matching the
                // check in setAsSound.
                if (ringtoneEnabled && hasPhoneService()) {
                    contextMenu.add(CONTEXT_SET_RINGTONE_GROUP, info.position, 0,
                            R.string.audio_context_menu_ringtone);
                }
                if (notificationEnabled) {
                    contextMenu.add(CONTEXT_SET_NOTIFICATION_SOUND_GROUP, info.position, 0,
                            R.string.audio_context_menu_notification_sound);
                }
                if (alarmEnabled) {
                    contextMenu.add(CONTEXT_SET_ALARM_SOUND_GROUP, info.position, 0,
                            R.string.audio_context_menu_alarm_sound);
                }
                if (shareEnabled) {
                    contextMenu.add(CONTEXT_SHARE_GROUP, info.position, 0,
                            R.string.audio_context_menu_share);
                }
            }
        }
    }

    /**
     * Creates the specified dialog if needed by the activity. If you specify an ID value that is
     * not recognized, this method calls super(int) and returns the value returned from that call.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are created once per id and then reused. Their contents are filled in
        // onPrepareDialog each time they are shown.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach its
                // fields and scroll view.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogClickListener2(this))
                        .setOnCancelListener(new DialogCancelListener2(this)).create();
                break;
            case DIALOG_GET_TRACK_INFO:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new DownloadCancelListener(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Initializes the contents of the Activity's options menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        // Set up the share action
        if (shareMenuEnabled) {
            // The share intent reflects the track at the time the menu is built.
            MenuItem shareMenuItem = menu.findItem(R.id.share);
            if (shareMenuItem != null) {
                ShareActionProvider shareActionProvider =
                        (ShareActionProvider) shareMenuItem.getActionProvider();
                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            // Hide the share item
            menu.removeItem(R.id.share);
        }
        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only for expandable playlists. A progress request made before
        // the menu existed is replayed here.
        if (needRefreshAction) {
            // Get a reference to the refresh button
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (progressRequested) {
                // Set the refresh item to an indeterminate progress bar
                showRefreshProgress();
            }
        } else {
            // Hide the refresh option since the playlist can't be expanded
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    protected void onDestroy() {
        // Clean up
        AdManager.onDestroy(this);
        super.onDestroy();
        // Any running track info load is cancelled and the pending item is cleared along with the
        // service reference.
        if (trackInfoTask != null) {
            // End the task
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;
        // Release activity-specific resources
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Plays the clicked track.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        int trackIndex = position + listOffset;
        // Negative indexes are ignored.
        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }
        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles menu item selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int itemId = item.getItemId();
        // Handled items return true; anything else is offered to ActionBarHelper and then to the
        // superclass. The shuffle items leave handled false, and the repeat items do so when no
        // playlist exists.
        if (itemId == R.id.stop) {
            if (audioService != null) {
                // Stop playback
                Intent stopIntent = new Intent(audioService.getStopAction(),
                        null, this, audioService.getClass());
                startService(stopIntent);
            }
            handled = true;
        } else if (itemId == R.id.refresh) {
            // Save the list position prior to refreshing
            saveListPosition();
            expandPlaylist();
            // Mark as handled
            handled = true;
        } else if (itemId == R.id.share) {
            startActivity(createShareIntent());
            handled = true;
        } else if (itemId == R.id.shuffle_mode_on) {
            setShuffleMode(PlayOrder.SHUFFLE, null);
        } else if (itemId == R.id.shuffle_mode_off) {
            setShuffleMode(PlayOrder.SEQUENTIAL, null);
        } else if (itemId == R.id.repeat_mode_off) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.OFF, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_single) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ONE_TRACK, null);
                handled = true;
            }
        } else if (itemId == R.id.repeat_mode_all) {
            if (playlist != null) {
                setRepeatMode(RepeatMode.ALL_TRACKS, null);
                handled = true;
            }
        } else if (itemId == R.id.goto_current_track) {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            handled = true;
        }
        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Pauses the activity.
     */
    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The list position is saved on every pause, so updateList can restore it later.
        saveListPosition();
        // Clear the retained instance
        retainedInstance = false;
    }

    /**
     * Fills in the track info dialog or starts loading the track info.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_TRACK_INFO) {
            // Each section (artist, album, year, stream info and description) is shown only when
            // its text is non-empty. Otherwise its heading, separator line and text are hidden
            // together.
            if (showingTrackInfo && trackInfoView != null) {
                TextView textView;
                View labelView;
                View labelLineView;
                // Get the title view and set the title
                TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleView.setText(trackInfoTitle);
                    } else {
                        titleView.setText(getString(R.string.track_has_no_title));
                    }
                }
                labelView = trackInfoView.findViewById(R.id.artist_heading);
                labelLineView = trackInfoView.findViewById(R.id.artist_line);
                textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (labelView != null) {
                        // Show the label
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoArtist);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the label and value views
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.album_heading);
                labelLineView = trackInfoView.findViewById(R.id.album_line);
                textView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (labelView != null) {
                        // Show the label
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoAlbum);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the label and value views
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.year_heading);
                labelLineView = trackInfoView.findViewById(R.id.year_line);
                textView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (labelView != null) {
                        // Show the label
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoYear);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the label and value views
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.shoutcast_heading);
                labelLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (labelView != null) {
                        // Show the label
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoShoutcast);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Hide the label and value views
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
                labelView = trackInfoView.findViewById(R.id.description_heading);
                labelLineView = trackInfoView.findViewById(R.id.description_line);
                textView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (labelView != null) {
                        // Show the label
                        labelView.setVisibility(View.VISIBLE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.VISIBLE);
                    }
                    if (textView != null) {
                        textView.setText(trackInfoDescription);
                        textView.setVisibility(View.VISIBLE);
                        ScrollView scrollView =
                                (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Posted so the saved scroll offset is applied after the new text has been
                        // laid out.
                        if (scrollView != null) {
                            // Restore the scroll position after the text has been set
                            scrollView.post(new ScrollRunnable2(this, scrollView));
                        }
                    }
                } else {
                    // Hide the label and value views
                    if (labelView != null) {
                        labelView.setVisibility(View.GONE);
                    }
                    if (labelLineView != null) {
                        labelLineView.setVisibility(View.GONE);
                    }
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            // Chooses the loader: live streams fetch stream metadata, assets are read through an
            // asset file descriptor, and other files by URI. A missing item posts an error
            // runnable instead.
            AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                if (item.getSource().isLiveStream()) {
                    // A stream whose page failed before is not fetched again, and the item's own
                    // info is shown with empty metadata.
                    if (hasNewHtml(item.getUri())) {
                        gettingTrackInfoItem = item;
                        TrackLoadCallback2 callback =
                                new TrackLoadCallback2(this, item);
                        MetadataTask2 task = new MetadataTask2(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        // The stream's HTML could not be parsed before; show the item's own info
                        postTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    TrackInfoCallback4 callback =
                            new TrackInfoCallback4(this, item);
                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        trackInfoTask = task;
                        try {
                            // Example: folder "music" and URI "a.mp3" open the asset
                            // "music/a.mp3". With no folder, the URI is used as is.
                            String uri = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            String fileUri;
                            // Prefix the playlist folder if there is one
                            if (folder != null &&
                                    !"".equals(folder)) {
                                fileUri = folder + "/" + uri;
                            } else {
                                fileUri = uri;
                            }
                            // Get the file descriptor
                            AssetFileDescriptor afd = getAssets().openFd(fileUri);
                            task.execute(afd);
                        } catch (IOException e) {
                            // On failure, the in-progress fields are cleared and TrackInfoRunnable
                            // is posted to the main thread.
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new TrackInfoRunnable(this, item));
                            }
                        }
                    } else {
                        StreamTask task = new StreamTask(callback);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                if (mainHandler != null) {
                    mainHandler.post(new TrackInfoErrorRunnable(this));
                }
            }
        }
    }

    /**
     * Updates the "Mode" menu prior to display.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        RepeatMode repeatMode;
        int itemId;
        MenuItem shuffleModeMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleModeMenu != null) {
            SubMenu shuffleModeSubMenu = shuffleModeMenu.getSubMenu();
            if (shuffleModeSubMenu != null) {
                PlayOrder currentMode = getPlaylistMode();
                // Any mode other than SEQUENTIAL checks the "on" item.
                itemId = R.id.shuffle_mode_on;
                // Check the item for the current playlist mode
                if (currentMode == PlayOrder.SEQUENTIAL) {
                    itemId = R.id.shuffle_mode_off;
                }
                MenuItem actionItem = shuffleModeSubMenu.findItem(itemId);
                if (actionItem != null) {
                    actionItem.setChecked(true);
                }
            }
        }
        MenuItem repeatModeMenu = menu.findItem(R.id.repeat_mode);
        if (repeatModeMenu != null) {
            SubMenu repeatModeSubMenu = repeatModeMenu.getSubMenu();
            if (repeatModeSubMenu != null) {
                repeatMode = getRepeatMode();
                // OFF and any unlisted mode check the "off" item.
                itemId = R.id.repeat_mode_off;
                switch (repeatMode) {
                    case ONE_TRACK:
                        itemId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        itemId = R.id.repeat_mode_all;
                        break;
                }
                MenuItem actionItem = repeatModeSubMenu.findItem(itemId);
                if (actionItem != null) {
                    actionItem.setChecked(true);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Expands or reloads the playlist when the activity restarts.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Only expandable playlists are refreshed: re-expanded if the manager last reported
        // EXPANDED, or reloaded with a one-day age if SAVED. Any other status does nothing.
        if (playlistIsExpandable) {
            AdManager.onRestart();
            PlaylistStatus readStatus = Audio154597_PlaylistManager.readStatus(this);
            if (readStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (readStatus == PlaylistStatus.SAVED) {
                loadPlaylist(ONE_DAY_MILLIS);
            }
        }
    }

    /**
     * Reads the saved list state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Applied in onResume and then cleared, so it is restored only once.
        listState = savedInstanceState
                .getParcelable("listState");
    }

    /**
     * Restores the list state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    /**
     * Marks the instance as retained across a configuration change.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // retainedInstance stays true until the next onPause.
        retainedInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state and the track info state.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys written here must match the ones read in onCreate and onRestoreInstanceState.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (gettingTrackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        }
        outState.putString("LastBad7Html", lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is read from the dialog view only while track info is showing;
        // otherwise the last known value is kept.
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
        outState.putBoolean("StartProgressWhenActionReady", progressRequested);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistIsExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service when the activity starts up
     */
    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);
        playerType = PodcastPreferences.getPlayerType(this);
        // Bind to the service
        if (!serviceBound && !bindRequested) {
            // bindRequested keeps a second bind from being issued before the connection callback
            // sets serviceBound.
            bindRequested = true;
            Intent audioServiceIntent = new Intent(
                    "com.obtarel.top.chaabi_alger.chaabialger.audio.action.START",
                    null,
                    this,
                    AudioService.class);
            audioServiceIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
            bindService(audioServiceIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBindRequested) {
            cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Set up a receiver for updating the UI based on playback events
        if (audioServiceReceiver == null) {
            // Receivers are registered on every start and unregistered in onStop, so they run only
            // while the activity is started.
            IntentFilter filter = new IntentFilter(
                    "com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED");
            filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED");
            filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED");
            filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio154597$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        // Set up a receiver for setting ringtone broadcasts
        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio154597$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        // Set up a receiver for playlist management broadcasts
        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154597.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio154597$PlaylistManagerReceiver(this);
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
            audioCacheServiceReceiver = new Audio154597$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, filter);
        }
        // Update the seek bar and state
        updateSeekBar();
    }

    /**
     * Unbinds when the activity stops
     */
    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved on stop unless the manager is already saving or expanding it.
        if (playlistIsExpandable && !Audio154597_PlaylistManager.isSavingOrExpanding(this)) {
            // Save the JSON playlist file
            savePlaylist();
        }
        if (cacheSyncTask != null) {
            cacheSyncTask.cancel(true);
            cacheSyncTask = null;
        }
        // Unbind from the service
        if (bindRequested) {
            // Both flags are reset so the next onStart binds again.
            unbindService(audioServiceConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if (cacheBindRequested) {
            unbindService(cacheServiceConnection);
            cacheBindRequested = false;
            cacheServiceBound = false;
        }
        // Unregister the receivers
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
        // View references are dropped and looked up again on next use.
        trackTitleView = null;
        seekBar = null;
        // Also clears any pending progress request.
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }
}
