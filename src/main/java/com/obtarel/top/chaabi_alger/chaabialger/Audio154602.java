/*
 * Activity that lists a fixed audio playlist under a bar of play, pause, previous, next, shuffle
 * and repeat controls. onStart binds to AudioService and AudioCacheService and registers four
 * broadcast receivers; onStop undoes each, so service results reach the screen only while it is
 * started. The playlist is either built directly from resource arrays or obtained through
 * Audio154602_PlaylistManager's LOAD, EXPAND and SAVE requests, whose results
 * PlaylistManagerReceiver picks up from the manager's static current-playlist slot. Shuffle and
 * repeat modes are stored in shared preferences and reapplied whenever a playlist arrives. Track
 * info follows a fixed order: the context menu stores the item, the progress dialog's preparation
 * starts a fetch task, and showTrackInfo posts the result back through the handler.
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

public class Audio154602 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Set whenever bindService is called on the playback connection, from onStart or playTrack.
     * onStart will not bind again while it is set, and onStop unbinds only when it is set.
     */
    private boolean bindPending = false;
    /**
     * All four receivers are created and registered in onStart only when null, and are
     * unregistered and nulled in onStop, so each start registers exactly one fresh instance.
     */
    private Audio154602$AudioServiceReceiver audioServiceReceiver;
    private Audio154602$SetRingtoneReceiver setRingtoneReceiver;
    private Audio154602$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio154602$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /** Set while a bind to the cache service is in flight or made; onStop() clears it. */
    private boolean cacheBindRequested;

    /**
     * Null until the cache connection delivers the service. Download and delete actions then fall
     * back to startService intents, while cancel and position reset need it bound.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;
    /**
     * Cancelled and dropped in onStop.
     */
    CacheRefreshTask cacheRefreshTask;

    private static boolean enabledFlag = true;
    /**
     * Inflated when the track-info dialog is first created, and then filled in by onPrepareDialog
     * on each showing.
     */
    private View trackInfoView;
    /**
     * Scroll offset of the track-info dialog, captured in onSaveInstanceState only while the
     * dialog is showing, and read back in onCreate.
     */
    int scrollY;
    /**
     * Filled by setTrackInfo, shown by onPrepareDialog and carried across recreation through the
     * saved instance state. setTrackInfo always blanks artist, album and year, so those rows are
     * hidden after it runs.
     */
    String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
    /**
     * Item whose info is being fetched: set from the context menu before the progress dialog
     * opens, read in onPrepareDialog, and cleared by showTrackInfo, a failed asset open or
     * onDestroy. A restored non-null value makes onCreate load the playlist with a zero age.
     */
    AudioItem gettingTrackInfoItem;
    /**
     * Currently running info fetch; showTrackInfo drops the reference when the fetch completes,
     * and onDestroy cancels it.
     */
    TrackInfoTask trackInfoTask;
    /**
     * Compared by isNewHtml with a live stream's URI; when they match, no fetch runs and empty
     * info is shown straight away. Being volatile, a write made on another thread is visible to
     * the UI thread.
     */
    volatile String lastHtml;
    /**
     * onPrepareDialog fills the info dialog only while this is true. A restored true value also
     * forces the zero-age playlist load in onCreate.
     */
    boolean showingTrackInfo;
    /**
     * startProgressWhenReady records a spinner request made before the refresh menu item existed,
     * and onCreateOptionsMenu replays it. needRefreshAction decides whether that item is kept.
     * playlistExpandable means the playlist comes through the manager service, which enables
     * saving in onStop and the status check in onRestart.
     */
    private boolean startProgressWhenReady, needRefreshAction, playlistExpandable;
    /**
     * Null until the options menu is created, or whenever the refresh item has been removed.
     */
    private MenuItem refreshMenuItem;
    /**
     * -1 means the theme has not been resolved yet; onCreate fills it from ActionBarHelper.
     */
    int themeId = -1;

    /**
     * Playlist shown in the list; the playlist manager receiver replaces it whenever the manager
     * publishes a new one.
     */
    Playlist playlist;
    /**
     * List scroll state, held from onRestoreInstanceState until onResume applies it once and
     * clears it.
     */
    private Parcelable listState;
    /**
     * True only when onCreate had no saved state. refreshList then auto-plays track 0 once the
     * playlist and service are both present, and clears it.
     */
    boolean initialLoad;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainedInstance;

    /**
     * Added to adapter positions to turn them into playlist indices. It is private and never
     * assigned here, so it stays 0: position 3 maps to index 3.
     */
    private int listOffset;
    CacheStore cacheStore;

    /**
     * Looked up lazily, re-found on every updateSeekBar call and nulled in onStop; the service
     * receiver writes it directly.
     */
    SeekBar seekBar;
    TextView currentTimeView;
    private TextView totalTimeView;
    /**
     * Nulling this makes the next setTrackTitle look the view up again and lets updateSeekBar
     * rewrite the title; playTrack and onStop both null it.
     */
    private TextView titleView;
    private ImageView backgroundImage;
    /**
     * Re-read from PodcastPreferences on every onStart.
     */
    private PlayerType playerType = PlayerType.STREAM;
    private ImageButton playButton, pauseButton;

    /**
     * One Toast is reused by showMessage, so rapid mode changes replace the text instead of
     * queueing several toasts.
     */
    private Toast toast = null;
    /**
     * playTrack binds only while this is false; onStop resets it.
     */
    boolean bound = false;
    /**
     * Gate both the context menu entries and their handlers. They are private, start true and are
     * never changed here, so every gated option is offered (the ringtone entry still also needs
     * telephony).
     */
    private boolean ringtoneEnabled = true, notificationEnabled = true, alarmEnabled = true, shareEnabled = true, shareMenuEnabled = true;
    boolean blinkVisible = false;
    /**
     * Last text passed to setTrackTitle, even when no title view exists yet. Both receivers
     * compare it with the no-track placeholder, and it survives recreation.
     */
    String statusText;
    /**
     * Created while the activity is constructed; info results are posted through it so they run on
     * that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Display rotation recorded at the end of onCreate; it stays -1 if no display is found.
     */
    private int rotation = -1;

    /**
     * Group ids tag context menu items, and onContextItemSelected dispatches on them, while each
     * item's id carries the list position. onCreateContextMenu adds items only in the track info,
     * ringtone, notification, alarm and share groups.
     */
    private static final int GROUP_TRACK_INFO = 6;
    private static final int GROUP_RINGTONE = 1;
    private static final int GROUP_NOTIFICATION = 2;
    private static final int GROUP_ALARM = 3;
    private static final int GROUP_SHARE = 4;
    private static final int GROUP_PLAY = 14;
    private static final int GROUP_PLAYER_PLAY = 15;
    private static final int GROUP_PLAYER_PAUSE = 16;
    private static final int GROUP_PLAYER_STOP = 17;
    private static final int GROUP_RESET_POSITION = 18;
    private static final int GROUP_DOWNLOAD_PLAY = 11;
    private static final int GROUP_DOWNLOAD = 12;
    private static final int GROUP_CACHE_CANCEL = 13;
    private static final int GROUP_DELETE_CACHE = 19;

    /**
     * Managed dialog ids passed to showDialog and matched in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_ABOUT = 0;
    static final int DIALOG_TRACK_INFO = 2;
    static final int DIALOG_GET_TRACK_INFO = 3;

    private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

    /**
     * Set through the playback connection and nulled in onDestroy; every caller checks it for null
     * or goes through isCurrentPlaylistPlaying, which does.
     */
    AudioService audioService;

    /**
     * Builds the share text for an item: the title, then a bracketed list of whichever of album,
     * artist and track number are non-empty, joined by ", ", then the URI if the item asks for it.
     * For example, title "A", album "B", no artist and track number "3" gives "A (B, 3)". Without
     * a title only the URI is used, and a null item gives "". The result is always wrapped in the
     * listening_to string.
     */
    private String getListeningText(AudioItem item) {
        String text;
        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String track = item.getAlbum();
                String disc = item.getArtist();
                String composer = item.getTrackNumber();
                boolean trackFlag = (track != null && track.length() > 0);
                boolean discFlag = (disc != null && disc.length() > 0);
                boolean composerFlag = (composer != null && composer.length() > 0);
                if (trackFlag || discFlag || composerFlag) {
                    text += " (";
                    if (trackFlag) {
                        text += track;
                        if (discFlag)
                            text += ", " + disc;
                        if (composerFlag)
                            text += ", " + composer;
                    } else if (discFlag) {
                        text += disc;
                        if (composerFlag)
                            text += ", " + composer;
                    } else if (composerFlag) {
                        text += composer;
                    }
                    text += ")";
                }
                if (item.shouldShareUri()) {
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            } else {
                text = item.getUri();
                if (text == null || text.length() <= 0) {
                    text = "";
                }
            }
        } else {
            text = "";
        }
        return getString(R.string.listening_to, text);
    }

    //Set the track at the specified position in the playlist as the ringtone, alarm, or notifiation sound
    private void setAsRingtone(int position, int type) {
        //Make sure the external storage device is mounted
        String state = Environment.getExternalStorageState();
        // The checks run in this order: storage mounted, a playlist exists, the index is valid,
        // the item is not a live stream, and telephony exists for the ringtone type. The first
        // failure shows its own toast and stops.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(position))
                    item = playlist.getItem(position);
                if (item != null) {
                    if (item.getSource().isLiveStream()) { //If it is a live stream
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getTypeName(type)), Toast.LENGTH_LONG).show();
                    } else if (!isTelephonyAvailable() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                    } else {
                        // The work happens in SetRingtoneService, which receives the item, the
                        // playlist folder and the type; its result comes back as a broadcast to
                        // SetRingtoneReceiver.
                        Intent intent = new Intent(this, SetRingtoneService.class);
                        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_ITEM", item);
                        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            // getTypeName throws IllegalArgumentException for anything other than ringtone,
            // notification or alarm, so even this error path needs a valid type.
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getTypeName(type)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the manager service to load the saved JSON playlist, passing the acceptable age in
     * milliseconds. The outcome arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
     * triggers expandPlaylist. onCreate passes 0 when track info was showing or pending, and
     * 86,400,000 otherwise.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.action.LOAD", null, this, Audio154602_PlaylistManager.class);
        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154602_playlist.json");
        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }

    /**
     * The argument is used only as a null check; the selection is applied to getListView(). The
     * first call installs the adapter, and later calls swap the playlist into the existing one,
     * keeping the list widget.
     */
    void refreshList(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio154602));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null)
                    adapter.setPlaylist(playlist);
            }
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if (prefs != null) {
                // Restores the scroll position that saveListState wrote; with nothing saved, the
                // list starts at row 0 with offset 0.
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView list = getListView();
                list.setSelectionFromTop(index, top);
            }

            //If this is the initial load, start playing the first track
            if (initialLoad && playlist != null && audioService != null) {
                boolean playlistPlaying = playlist.isSameAs(audioService.getPlaylist());
                // Auto-play starts track 0 only if the service is idle, or stopped on a different
                // playlist, so a track this playlist already has loaded is not restarted.
                // initialLoad is cleared only once both playlist and service exist, so a call made
                // before the bind completes can still trigger it later.
                if (audioService.isIdle() || (audioService.isStopped() && !playlistPlaying))
                    playTrack(0);
                initialLoad = false; //We have now completed the initial load
            }
        }
    }

    //Fill the track info fields from the item and its stream metadata
    void setTrackInfo(AudioItem item, LoadedTrack info) {
        // The check against LoadedTrack.empty() is by reference, so only that exact object counts
        // as having no metadata. Otherwise the stream's song title is appended after two line
        // separators, and a status summary is built in which any non-zero status reads as online.
        if (info != null && info != LoadedTrack.empty()) {
            String newline = System.getProperty("line.separator");
            if (info.getSongTitle().length() > 0) {
                trackInfoTitle = item.getTitle() + newline + newline + info.getSongTitle();
            } else {
                trackInfoTitle = item.getTitle();
            }
            trackInfoShoutcast = new StringBuilder()
                    .append(info.getStatus() != 0
                            ? getString(R.string.metadata_status_online)
                            : getString(R.string.metadata_status_offline))
                    .append(newline)
                    .append(getString(R.string.metadata_current_listeners,
                            info.getCurrentListeners(), info.getUniqueListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_peak_listeners, info.getPeakListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_max_listeners, info.getMaxListeners()))
                    .append(newline)
                    .append(getString(R.string.metadata_bitrate, info.getBitrate()))
                    .toString();
        } else {
            trackInfoTitle = item.getTitle();
            trackInfoShoutcast = "";
        }
        trackInfoArtist = "";
        trackInfoAlbum = "";
        trackInfoYear = "";
        trackInfoDescription = item.getDescription();
    }

    /**
     * Marks the fetch as finished and posts the display step to the handler, so it runs on the
     * handler's thread whichever thread calls this.
     */
    void showTrackInfo(AudioItem item, LoadedTrack info) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new TrackLoadRunnableVariant(this, item, info));
        }
    }

    //Set state of shuffle indicator
    void updateShuffleIndicator(PlayOrder playOrder) {
        ImageView view = (ImageView) findViewById(R.id.indicator_shuffle);
        if (view != null) {
            // Any order other than SHUFFLE shows the off icon.
            switch (playOrder) {
                case SEQUENTIAL:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
            }
        }
    }

    //Set state of shuffle mode
    private void setPlayOrder(PlayOrder playOrder, String message) {
        //Set on the current playlist
        if (playlist != null) {
            // The local playlist is reshuffled on every switch to SHUFFLE, while a switch to
            // SEQUENTIAL only changes the mode.
            playlist.setPlayOrder(playOrder);
            if (playOrder == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }
        //Apply changes to the service playlist
        Playlist servicePlaylist = null;
        if (audioService != null)
            servicePlaylist = audioService.getPlaylist();
        if (servicePlaylist != null) {
            servicePlaylist.setPlayOrder(playOrder);
            // The service's copy is shuffled only when there is no local playlist or hasSameOrder
            // reports a different order, so a service playlist already in the local order is not
            // reshuffled.
            if (playOrder == PlayOrder.SHUFFLE && (playlist == null || !servicePlaylist.hasSameOrder(playlist))) {
                servicePlaylist.shuffle();
            }
        }
        updateShuffleIndicator(playOrder);
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // Stored under PLAYLIST_MODE, which getPlayOrder reads back, so the choice
                // outlives this activity and is reapplied to playlists loaded later.
                editor.putString("PLAYLIST_MODE", playOrder.name());
                editor.commit();
            }
        }
        // The menu passes null to change the mode silently; only the on-screen toggle shows a
        // toast.
        if (message != null && message.length() > 0)
            showMessage(message);
    }

    //Set state of repeat indicator
    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView view = (ImageView) findViewById(R.id.indicator_repeat);
        if (view != null) {
            // Any value other than the three handled modes shows the off icon.
            switch (repeatMode) {
                case OFF:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    view.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
            }
        }
    }

    //Set repeat mode
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        // Applies the mode to both the service and the local playlist, then stores it under
        // REPEAT_MODE for getRepeatMode.
        if (audioService != null)
            audioService.setRepeatMode(repeatMode);
        if (playlist != null)
            playlist.setRepeatMode(repeatMode);
        updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (message != null && message.length() > 0)
            showMessage(message);
    }

    void updatePlayPauseButtons(boolean playing) {
        // The pause button is shown only when playing is requested and the service holds this
        // activity's playlist; in every other case the play button is shown. Exactly one of the
        // two is visible whenever both views exist.
        if (playing && isCurrentPlaylistPlaying()) {
            playing = true;
        } else {
            playing = false;
        }
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null) {
            if (playing) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null) {
            if (playing) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    //Whether the given track has a cached file
    boolean isCached(String uri) {
        // False when the cache service is not bound or the URI is null or empty; otherwise it
        // checks that the file exists at the path the service maps the URI to.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getPath(uri)).exists();
    }

    boolean isNewHtml(String html) {
        // Null is never new. For example, with lastHtml "x", "x" gives false and "y" gives true.
        return html != null && !html.equals(lastHtml);
    }

    /**
     * Needs the list adapter to be installed already, since the item is read from it; refreshList
     * installs it.
     */
    void playTrack(int index) {
        if (playlist != null)
            playlist.setCurrentIndex(index);
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            // The service is given this playlist and auto-play is turned off before the play
            // intent is sent, so the service plays the chosen index.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setAutoPlay(false);
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", index);
            startService(intent);
            titleView = null; //Make sure the track title is set again when the seek bar is updated
            // If the service is not bound yet, the same play intent is used to bind. Otherwise the
            // seek bar is refreshed at once, and because titleView was just nulled it also
            // rewrites the title.
            if (!bound) {
                bindPending = true;
                bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
            } else {
                updateSeekBar();
            }
        }
    }

    //Hand the loaded playlist to the service, keeping the current track where possible
    void updateServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // Index repair runs only when the service holds a playlist other than this
                // activity's one.
                Playlist.prepare();
                if (!servicePlaylist.equals(playlist)) {
                    // If the service is playing some unrelated playlist, it is left untouched and
                    // the new playlist is not installed.
                    if (!servicePlaylist.isSameAs(newPlaylist))
                        return;
                    int index = servicePlaylist.getCurrentIndex();
                    // The service's own index is kept while it still points at the current item.
                    // Otherwise the item is looked up in the new playlist, first by item and then
                    // by URI: if its URI sits at position 2 of the new list, index 2 is used. An
                    // index that is not valid leaves the new list's current index unchanged.
                    if (index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();
                        if (item != null) {
                            index = newPlaylist.indexOf(item);
                            if (index == -1)
                                index = newPlaylist.indexOfUri(item.getUri());
                        } else {
                            index = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(index))
                        newPlaylist.setCurrentIndex(index);
                }
                // The new list takes the service's playback state so its rows reflect what is
                // already playing.
                newPlaylist.setPlayerState(audioService.getState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    /**
     * Empty or null messages are ignored.
     */
    private void showMessage(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null)
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * Accepts only the three RingtoneManager types and throws IllegalArgumentException for any
     * other value.
     */
    private String getTypeName(int type) {
        String name;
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
     * Connection objects that receive the bound services; the same instances are passed to
     * bindService and to unbindService.
     */
    private ServiceConnection playbackConnection = new PlaybackServiceConnectionVariant(this);
    private ServiceConnection cacheConnection = new CacheServiceConnectionVariant(this);

    /**
     * The controller runs the blink runnable, which the service receiver starts on Paused and
     * stops on the other states; updateSeekBar posts progressUpdater one second later while
     * playing.
     */
    ProgressController progressController = new ProgressController(new BlinkRunnableVariant(this));
    Runnable progressUpdater = new ProgressUpdater3(this);

    private void setTotalTime(String text) {
        // The view is looked up once and cached; until it exists, the text is dropped.
        if (totalTimeView == null)
            totalTimeView = (TextView) findViewById(R.id.time_total);
        if (totalTimeView != null)
            totalTimeView.setText(text);
    }

    final void setCurrentTime(String text) {
        if (currentTimeView == null)
            currentTimeView = (TextView) findViewById(R.id.time_current);
        if (currentTimeView != null)
            currentTimeView.setText(text);
    }

    /**
     * Builds an empty default playlist carrying the current order and repeat mode and publishes it
     * in the manager's static slot before starting it. The manager is then asked to fill the
     * playlist from the four resource arrays and save it. The spinner shows until
     * PLAYLIST_EXPANDED or an expansion error arrives.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio154602_PlaylistManager.class);
        Playlist defaultPlaylist = new PlaylistBuilder(this)
                .setName("Audio154602/playlist_623324_598190_154602")
                .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                .setPlayOrder(getPlayOrder())
                .setRepeatMode(getRepeatMode())
                .setOwnerClass(this.getClass().getName())
                .build();
        if (defaultPlaylist != null) {
            Audio154602_PlaylistManager.setCurrentPlaylist(defaultPlaylist);
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", R.array.Audio154602_track_files);
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio154602_track_titles);
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio154602_track_descriptions);
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio154602_track_types);
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154602_playlist.json");
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);

            showRefreshProgress();
        } else {
            // If the builder yields no playlist, the list is refreshed with the existing playlist,
            // and no expansion or spinner is started.
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
        }
    }

    final void setTrackTitle(String text) {
        // Recorded first, so receivers and the saved state see the text even when the title view
        // is missing.
        statusText = text;
        if (titleView == null)
            titleView = (TextView) findViewById(R.id.track_title);
        if (titleView != null)
            titleView.setText(text);
    }

    final RepeatMode getRepeatMode() {
        RepeatMode mode = null;
        // Preferences win, with OFF as the default name, so the later fallbacks apply only if no
        // preferences object is returned. valueOf throws IllegalArgumentException if the stored
        // name matches no mode.
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = RepeatMode.valueOf(prefs.getString("REPEAT_MODE", RepeatMode.OFF.name()));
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

    final PlayOrder getPlayOrder() {
        PlayOrder mode = null;
        // Same order as getRepeatMode: the stored PLAYLIST_MODE first with SEQUENTIAL as the
        // default, then the playlist, then the service.
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if (prefs != null) {
            mode = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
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

    private void saveListState() {
        // Saves the first visible row and its pixel offset: if row 5 is at the top and scrolled 20
        // pixels up, it stores listIndex 5 and listTop -20, which refreshList passes to
        // setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    final boolean isCurrentPlaylistPlaying() {
        // True whenever the service holds this activity's playlist, whether it is playing, paused
        // or stopped.
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
    }

    private boolean isTelephonyAvailable() {
        // Telephony is assumed present unless a TelephonyManager reports PHONE_TYPE_NONE.
        boolean phoneEnabled = true;
        TelephonyManager manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (manager != null) {
            if (manager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                phoneEnabled = false;
        }
        return phoneEnabled;
    }

    /**
     * The service's now-playing text is preferred, unless it is empty or the no-track placeholder,
     * with the URI appended when the item asks for it. Otherwise the playlist's current item is
     * used through getListeningText. If the text is still empty, it names the app.
     */
    private Intent createShareIntent() {
        String text = "";
        if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, title);
            }
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
                if (item.shouldShareUri()) {
                    if (text.length() > 0)
                        text += " ";
                    text += item.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            text = getListeningText(playlist.getCurrentItem());
        }
        if (text.length() == 0)
            text = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        return intent;
    }

    private void showRefreshProgress() {
        // Before the options menu exists, the request is only recorded, and onCreateOptionsMenu
        // replays it once the item is available.
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgressWhenReady = false;
        } else {
            startProgressWhenReady = true;
        }
    }

    final void hideRefreshProgress() {
        if (refreshMenuItem != null)
            refreshMenuItem.setActionView(null);
        startProgressWhenReady = false;
    }

    final void updateSeekBar() {
        // Re-found on every call, because onStop nulls it and the layout may have changed.
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if (seekBar != null) {
            // The bar is enabled only while the service holds this playlist. A missing position or
            // duration (-1) displays as 0:00.
            if (audioService != null && isCurrentPlaylistPlaying()) {
                seekBar.setEnabled(true);
                int duration = 0;
                if (audioService.hasTrack()) {
                    seekBar.setMax(audioService.getDuration());
                    if (titleView == null)
                        setTrackTitle(audioService.getNowPlayingText());
                    int position = audioService.getPosition();
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                    duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTime(TimeFormat.format(duration));
                    } else {
                        setTotalTime("0:00");
                    }
                    if (audioService.isPlaying()) {
                        // Schedules the progress updater one second ahead only while playing.
                        seekBar.postDelayed(progressUpdater, 1000);
                    }
                } else {
                    seekBar.setProgress(0);
                }
                // A new seek listener is attached on each call, replacing the previous one.
                seekBar.setOnSeekBarChangeListener(new ProgressSeekListenerVariant(this));
                updatePlayPauseButtons(audioService.isPlaying());
            } else {
                seekBar.setEnabled(false);
            }
        }
    }

    /**
     * The playlist is published in the manager's static slot before the SAVE request, because the
     * request intent carries only the file name.
     */
    final void savePlaylistFile() {
        Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.action.SAVE", null, this, Audio154602_PlaylistManager.class);
        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154602_playlist.json");
        Audio154602_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad manager sees the back press before the activity handles it.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // Play hands the playlist to the service and starts from the current index (0 when
            // there is no playlist), with player type 0.
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // When the service holds this playlist, the service changes track. Otherwise only
                // the local cursor moves and the list is redrawn to show it, with no playback.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The shuffle toggle flips between SEQUENTIAL and SHUFFLE, and the repeat toggle
                // cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, each with a toast.
                PlayOrder playOrder = getPlayOrder();
                if (playOrder == PlayOrder.SEQUENTIAL) {
                    setPlayOrder(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlayOrder(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode mode = getRepeatMode();
                switch (mode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result;
        // The item id is the list position; an id of -1 marks an item not created by this list's
        // menu and goes to the superclass. listOffset is added to turn the position into a
        // playlist index.
        int index = item.getItemId();
        if (index != -1) {
            index += listOffset;
            int group = item.getGroupId();
            Intent intent;
            switch (group) {
                case GROUP_RINGTONE:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case GROUP_NOTIFICATION:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case GROUP_ALARM:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case GROUP_SHARE:
                    if (shareEnabled) {
                        // The share intent is built for the long-pressed track rather than the one
                        // playing.
                        intent = null; //Build the intent based on which one was selected
                        if (playlist != null) {
                            AudioItem selected = playlist.getItem(index);
                            if (selected != null) {
                                String listeningTo = getListeningText(selected);
                                if (listeningTo.length() == 0)
                                    listeningTo = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, listeningTo);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                            startActivity(intent);
                    }
                    break;
                case GROUP_TRACK_INFO:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            // Stores the item first, because onPrepareDialog for the progress
                            // dialog reads it to start the fetch.
                            gettingTrackInfoItem = selected;
                            showDialog(DIALOG_GET_TRACK_INFO);
                        }
                    }
                    break;
                case GROUP_PLAY:
                    playTrack(index);
                    break;
                case GROUP_PLAYER_PLAY:
                    playTrack(index);
                    break;
                case GROUP_PLAYER_PAUSE:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only when the long-pressed track is the service's
                        // current track in this activity's playlist.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_PLAYER_STOP:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case GROUP_RESET_POSITION:
                    if (audioService != null && playlist != null) {
                        boolean needUpdate = false;
                        // For the current track, playback seeks to 0 and the cached progress is
                        // cleared. For any other track, only the cached progress is cleared, which
                        // needs the cache service. The list is redrawn only when something
                        // changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            needUpdate = true;
                            if (audioCacheService != null)
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(index), 0);
                                needUpdate = true;
                            }
                        }
                        if (needUpdate) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                case GROUP_DOWNLOAD_PLAY:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        // Downloads skip live streams and items that cannot be cached. A bound
                        // cache service is called directly, and otherwise a DOWNLOAD intent starts
                        // it, with AUTOPLAY true for download-and-play.
                        if (selected != null && selected.isCacheable()) {
                            if (!selected.getSource().isLiveStream()) { //If it is not a stream
                                if (audioCacheService != null) {
                                    audioCacheService.download(selected.getUri(), false, true);
                                } else {
                                    intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", selected.getUri());
                                    intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null && selected.isCacheable()) {
                            if (!selected.getSource().isLiveStream()) { //If it is not a stream
                                if (audioCacheService != null) {
                                    audioCacheService.download(selected.getUri(), false, false);
                                } else {
                                    intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", selected.getUri());
                                    intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    break;
                case GROUP_CACHE_CANCEL:
                    if (playlist != null && audioCacheService != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            // Cancelling needs the bound cache service, because there is no intent
                            // fallback.
                            audioCacheService.cancelDownload(selected.getUri());
                        }
                    }
                    break;
                case GROUP_DELETE_CACHE:
                    if (playlist != null) {
                        AudioItem selected = playlist.getItem(index);
                        if (selected != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(selected.getUri());
                            } else {
                                // Without a bound cache service, the delete is sent as a DELETE
                                // intent instead.
                                intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", selected.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    // Unknown groups are handed to the superclass, which decides the result.
                    return super.onContextItemSelected(item);
            }
            result = true;
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The controls bar is inflated from a stub; if inflation yields nothing, the stub is
        // hidden.
        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
        if (stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            stub.setInflatedId(View.NO_ID); //Set it to some invalid value so that we don't cause a conflict in the parent
            View view = stub.inflate();
            if (view == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView) view.findViewById(R.id.track_title);
                if (titleView != null) {
                    // An unparseable colour is ignored, leaving the layout's default.
                    try {
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        //Initialize status indicators
        if (playButton == null)
            playButton = (ImageButton) findViewById(R.id.play);
        if (playButton != null)
            playButton.setOnClickListener(this);

        if (pauseButton == null)
            pauseButton = (ImageButton) findViewById(R.id.pause);
        if (pauseButton != null)
            pauseButton.setOnClickListener(this);

        ImageButton button = (ImageButton) findViewById(R.id.prev);
        if (button != null)
            button.setOnClickListener(this);

        button = (ImageButton) findViewById(R.id.next);
        if (button != null)
            button.setOnClickListener(this);

        View view = findViewById(R.id.indicator_shuffle_box);
        if (view != null)
            view.setOnClickListener(this);

        view = findViewById(R.id.indicator_repeat_box);
        if (view != null)
            view.setOnClickListener(this);

        // The field starts at -1, so the theme is always resolved on creation.
        if (themeId == -1)
            themeId = ActionBarHelper.getThemeId(this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // use the internal listView from the activity. in this case
        // ListActivity
        ListView listView = getListView();
        registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio154602_background_image);

        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null)
            frostingView.setBackgroundColor(0x7f333333);

        boolean foundInfo = false;
        // Every key read here is written in onSaveInstanceState under the same name; renaming one
        // side breaks restoration.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            if (gettingTrackInfoItem != null)
                foundInfo = true;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null)
                setTrackTitle(statusText);
            startProgressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Fresh creation only; a recreated activity never auto-plays.
        initialLoad = (savedInstanceState == null);

        // If the manager is not already loading or expanding, this activity decides the source
        // itself. An expandable playlist goes through the manager, and any other playlist is built
        // directly from the resource arrays and shown at once.
        if (!Audio154602_PlaylistManager.isLoadingOrExpanding(this)) {
            //Check if we can expand the playlist
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio154602_track_types, R.array.Audio154602_track_files);
            if (playlistExpandable) {
                needRefreshAction = true; //Make sure we show the Refresh button in the Action Bar
                long threshold;
                // With track info showing or pending, 0 is passed as the maximum age instead of
                // one day.
                if (showingTrackInfo || foundInfo) {
                    threshold = 0;
                } else {
                    threshold = 24 * 1000 * 3600L; //This means that it can be up to one day old before an automatic refresh happens
                }
                loadPlaylist(threshold);
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Audio154602/playlist_623324_598190_154602")
                        .setTracks(this, R.array.Audio154602_track_files, R.array.Audio154602_track_titles, R.array.Audio154602_track_descriptions, R.array.Audio154602_track_types)
                        .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                        .setPlayOrder(getPlayOrder())
                        .setRepeatMode(getRepeatMode())
                        .setOwnerClass(this.getClass().getName())
                        .build();
                //We can go ahead and load the list now
                refreshList(listView);
            }
        } else {
            // A running manager will broadcast its result to the receiver registered in onStart.
            // On a fresh start the expandable flag is still computed so the menu shows Refresh,
            // and an expansion already in progress shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio154602_track_types, R.array.Audio154602_track_files);
                needRefreshAction = playlistExpandable; //We want to show the refresh button if this is an expandable playlist
            }
            if (Audio154602_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.init(this, (LinearLayout)findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        // Records the rotation at creation.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null)
            rotation = display.getRotation();

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The menu items store the raw position, and onContextItemSelected adds listOffset back.
        int index = info.position + listOffset;

        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem selected = playlist.getItem(index);
            if (selected != null) {
                menu.setHeaderTitle(selected.getTitle());
                // The track info entry is offered only when the index yields an item, which then
                // also provides the header title.
                menu.add(GROUP_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            // The ringtone option is shown only on devices with telephony, matching the check in
            // setAsRingtone.
            if (ringtoneEnabled && isTelephonyAvailable())
                menu.add(GROUP_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
            if (notificationEnabled)
                menu.add(GROUP_NOTIFICATION, info.position, 0, R.string.audio_context_menu_notification_sound);
            if (alarmEnabled)
                menu.add(GROUP_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
            if (shareEnabled)
                menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        // Managed dialogs are created once per id and then reused, so per-showing content goes
        // into onPrepareDialog.
        switch (id) {
            case DIALOG_ABOUT:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case DIALOG_TRACK_INFO:
                // Kept in a field so onPrepareDialog and onSaveInstanceState can reach the
                // dialog's views.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new ClickDismissListener(this))
                        .setOnCancelListener(new LoadingCancelListener(this))
                        .create();
                break;
            case DIALOG_GET_TRACK_INFO: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelLoadListener(this));
                break;
            }
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = false;

        MenuInflater inflater = this.getSupportMenuInflater();
        inflater.inflate(R.menu.audio_list_options_menu, menu);

        // The share provider gets its intent when the menu is built, so it reflects the track at
        // that moment.
        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider provider = (ShareActionProvider) item.getActionProvider();
                if (provider != null) {
                    //Attach an intent to this ShareActionProvider
                    provider.setShareHistoryFileName("share_history.xml");
                    provider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        inflater.inflate(R.menu.default_options_menu, menu);

        // The refresh item is kept only for expandable playlists, and a spinner request made
        // before the menu existed is replayed here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (startProgressWhenReady)
                showRefreshProgress();
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        result = super.onCreateOptionsMenu(menu);

        return result;
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();

        // Cancels any running info fetch and drops the references that point into this activity.
        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;

        audioService = null;

        // Clears both drawables on the background image before dropping the view.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        // Negative indices are ignored.
        if (index >= 0)
            playTrack(index);
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, Audio154602.this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the refresh, so refreshList can restore it
                // once the expanded playlist arrives.
                saveListState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(createShareIntent());
                result = true;
                break;
            // The shuffle items leave result false, so after changing the mode they also pass
            // through ActionBarHelper and the superclass.
            case R.id.shuffle_mode_on:
                setPlayOrder(PlayOrder.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlayOrder(PlayOrder.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                // The repeat items are handled only when a playlist exists; otherwise they fall
                // through like unknown items.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                result = true;
                break;
        }
        // Anything not handled above goes first to ActionBarHelper and then to the superclass.
        if (!result) {
            if (!ActionBarHelper.handleOptionsItem(this, item)) {
                result = super.onOptionsItemSelected(item);
            } else {
                result = true;
            }
        }
        return result;
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        // The list position is written on every pause, so refreshList can restore it after
        // recreation or a refresh.
        saveListState();
        retainedInstance = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == DIALOG_TRACK_INFO) {
            // Each of the five sections shows its heading, divider and text only when its value is
            // non-empty, and hides all three otherwise.
            if (showingTrackInfo && trackInfoView != null) {
                TextView text = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (text != null) {
                    // A missing title falls back to the track_has_no_title string instead of
                    // hiding the row.
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        text.setText(trackInfoTitle);
                    else
                        text.setText(getString(R.string.track_has_no_title));
                }
                View heading = trackInfoView.findViewById(R.id.artist_heading);
                View line = trackInfoView.findViewById(R.id.artist_line);
                text = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoArtist);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.album_heading);
                line = trackInfoView.findViewById(R.id.album_line);
                text = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoAlbum);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.year_heading);
                line = trackInfoView.findViewById(R.id.year_line);
                text = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoYear);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.shoutcast_heading);
                line = trackInfoView.findViewById(R.id.shoutcast_line);
                text = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoShoutcast);
                        text.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
                heading = trackInfoView.findViewById(R.id.description_heading);
                line = trackInfoView.findViewById(R.id.description_line);
                text = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (heading != null)
                        heading.setVisibility(View.VISIBLE);
                    if (line != null)
                        line.setVisibility(View.VISIBLE);
                    if (text != null) {
                        text.setText(trackInfoDescription);
                        text.setVisibility(View.VISIBLE);
                        ScrollView scrollview = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        // Scrolling is posted so it runs after the new text has been laid out.
                        if (scrollview != null)
                            scrollview.post(new ScrollToEndTask(this, scrollview));
                    }
                }
                else {
                    if (heading != null)
                        heading.setVisibility(View.GONE);
                    if (line != null)
                        line.setVisibility(View.GONE);
                    if (text != null)
                        text.setVisibility(View.GONE);
                }
            }
        } else if (id == DIALOG_GET_TRACK_INFO) {
            final AudioItem item = gettingTrackInfoItem;
            if (item != null) {
                // For a live stream whose URI differs from lastHtml, a metadata task is started;
                // otherwise empty info is shown without any fetch.
                if (item.getSource().isLiveStream()) {
                    if (isNewHtml(item.getUri())) {
                        gettingTrackInfoItem = item;
                        TrackLoadListener listener = new TrackLoadListener(this, item);
                        MetadataTask2 task = new MetadataTask2(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    } else {
                        showTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    gettingTrackInfoItem = item;
                    TrackInfoReceiver listener = new TrackInfoReceiver(this, item);
                    // For an asset, the file is opened from the app's assets under the playlist
                    // folder: with folder "music" and URI "a.mp3" the path is "music/a.mp3". Other
                    // items are passed to a stream task by URI.
                    if (item.isAsset()) {
                        MetadataTask md = new MetadataTask(listener);
                        trackInfoTask = md;
                        try {
                            String filename = item.getUri();
                            String folder = playlist != null ? playlist.getFolder() : null;
                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }
                            md.execute(this.getAssets().openFd(filename));
                        } catch (IOException e) {
                            e.printStackTrace();
                            trackInfoTask = null;
                            gettingTrackInfoItem = null;
                            if (handler != null)
                                handler.post(new TrackInfoUpdater(this, item));
                        }
                    } else {
                        StreamTask task = new StreamTask(listener);
                        trackInfoTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // With no stored item there is nothing to fetch, and an error toast is posted
                // instead.
                if (handler != null)
                    handler.post(new ToastErrorTask(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.shuffle_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                // Any order other than SEQUENTIAL checks the shuffle-on entry.
                PlayOrder order = getPlayOrder();
                int id = R.id.shuffle_mode_on;
                if (order == PlayOrder.SEQUENTIAL) {
                    id = R.id.shuffle_mode_off;
                }
                item = submenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }
        item = menu.findItem(R.id.repeat_mode);
        if (item != null) {
            SubMenu submenu = item.getSubMenu();
            if (submenu != null) {
                RepeatMode mode = getRepeatMode();
                int id;
                // Any mode other than the three handled ones checks repeat off.
                switch (mode) {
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
                item = submenu.findItem(id);
                if (item != null)
                    item.setChecked(true);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //See if the playlist manager finished while we were away
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Audio154602_PlaylistManager.readStatus(this);
            if (status == PlaylistStatus.EXPANDED)
                expandPlaylist();
            else if (status == PlaylistStatus.SAVED)
                loadPlaylist(24 * 1000 * 3600L); //This means that it can be up to one day old before an automatic refresh happens
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held here until onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Restore the list state
        if (listState != null) {
            // Applied once, then cleared so a later resume does not jump back.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Set before returning, and cleared again in onPause.
        retainedInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // Store current list state
        listState = getListView().onSaveInstanceState();
        savedInstanceState.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null)
            savedInstanceState.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
        savedInstanceState.putString("LastBad7Html", lastHtml);
        savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is refreshed only while the dialog is showing; otherwise the last
        // stored value is written.
        if (showingTrackInfo && trackInfoView != null) {
            View scrollview = trackInfoView.findViewById(R.id.scrollview);
            if (scrollview != null) {
                scrollY = scrollview.getScrollY();
                savedInstanceState.putInt("TrackInfoScrollY", scrollY);
            }
        }
        savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
        savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
        savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
        savedInstanceState.putString("TrackInfoYear", trackInfoYear);
        savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
        savedInstanceState.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);
        savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
        savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        savedInstanceState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        // Refreshed on each start.
        playerType = PodcastPreferences.getPlayerType(this);

        // Binds only if neither bound nor already binding, using the START action with player type
        // 0.
        if (!bound && !bindPending) {
            bindPending = true;
            Intent intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
            bindService(intent, playbackConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBindRequested) {
            // Stores whether bindService succeeded, so onStop unbinds only a bind that was
            // actually made.
            cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            IntentFilter stateFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED");
            stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio154602$AudioServiceReceiver(this);
            if (audioServiceReceiver != null)
                registerReceiver(audioServiceReceiver, stateFilter);
        }

        if (setRingtoneReceiver == null) {
            IntentFilter ringtoneFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET");
            ringtoneFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR");
            ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
            setRingtoneReceiver = new Audio154602$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
                registerReceiver(setRingtoneReceiver, ringtoneFilter);
        }

        if (playlistManagerReceiver == null) {
            IntentFilter playlistFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.ERROR");
            playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistManagerReceiver = new Audio154602$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
                registerReceiver(playlistManagerReceiver, playlistFilter);
        }
        if (audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            // This receiver has no constructor that takes the activity, so its field is set right
            // after creation and before registration.
            audioCacheServiceReceiver = new Audio154602$AudioCacheServiceReceiver();
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, cacheFilter);
        }

        // Runs last, after binding and receiver registration, so the controls show the current
        // playback state of an already-bound service.
        updateSeekBar();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // The expandable playlist is saved on stop unless the manager is already saving or
        // expanding it.
        if (playlistExpandable && !Audio154602_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylistFile();
        }

        if (cacheRefreshTask != null) {
            cacheRefreshTask.cancel(true);
            cacheRefreshTask = null;
        }

        // Unbinds only after a playback bind was issued, and resets both flags so the next onStart
        // binds again.
        if (bindPending) {
            unbindService(playbackConnection);
            bound = false;
            bindPending = false;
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
        // The cached views are dropped so the next start looks them up again, and the spinner is
        // cleared because the refresh item may be rebuilt.
        titleView = null;
        seekBar = null;
        hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

}
