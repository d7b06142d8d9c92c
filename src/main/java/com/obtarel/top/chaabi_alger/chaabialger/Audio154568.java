/*
 * Shows a playlist built from resource arrays and acts as the remote control for a bound
 * AudioService. onCreate either builds the playlist directly or, when it is expandable, asks
 * Audio154568_PlaylistManager to load or expand it, and the result arrives through
 * PlaylistManagerReceiver. onStart binds the audio and cache services and registers four broadcast
 * receivers; onStop undoes both. User actions become service intents carrying a track index, and
 * service broadcasts come back through the receivers, which write into this class's
 * package-visible fields. Shuffle and repeat choices live in one SharedPreferences file and are
 * applied to both the activity's playlist and the service's.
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

/**
 * Activity showing the playlist.
 */
public class Audio154568 extends SherlockListActivity implements View.OnClickListener {
    private static boolean sFirstRun;
    /**
     * One instance is shared by every activity instance; it decides whether the action bar's home
     * acts as up for the "list" screen.
     */
    private static HomeUpPolicy homeUpPolicy;
    /**
     * Connection passed to bindService for AudioCacheService in onStart and to unbindService in
     * onStop.
     */
    private ServiceConnection playlistConnection;
    /**
     * Playlist shown in the list. For expandable playlists it is null until
     * PlaylistManagerReceiver installs the manager's result, and it is replaced on each later load
     * or expand.
     */
    Playlist playlist;
    CacheStore cacheStore;
    CacheSyncTask cacheSyncTask;
    private ServiceConnection audioConnection;
    /**
     * Bound audio service. onDestroy sets it to null, and the code here checks it before use.
     */
    AudioService audioService;
    /**
     * Set false in onStop. While it is true, playTrack refreshes the controls instead of binding
     * again.
     */
    boolean audioServiceBound;
    /**
     * Set on the first bind of the audio service and cleared when onStop unbinds. It stops onStart
     * and playTrack from binding twice, and it tells onStop that an unbind is due.
     */
    private boolean bindRequested;
    boolean blinkVisible;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Started while the service is paused on this playlist, and stopped in the other playback
     * states.
     */
    ProgressController progressIndicator;
    private TextView trackTitleView;
    TextView currentTimeView;
    private TextView totalTimeView;
    private ImageView backgroundImage;
    private Toast toast;
    SeekBar seekBar;
    /**
     * Posted on the seek bar one second after updateSeekBar finds the service playing.
     */
    Runnable progressUpdater;
    private View trackInfoView;
    /**
     * Item whose track info dialog 3 is fetching. It is saved with the instance state so the fetch
     * can be resumed after recreation, and it is cleared once a result is shown.
     */
    AudioItem pendingItem;
    /**
     * A stream URI equal to this value skips the metadata fetch in onPrepareDialog; the value is
     * saved and restored with the instance state.
     */
    volatile String lastBadHtml;
    int trackInfoScrollY;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Last text passed to setTrackTitle. It is kept even while the title view is missing, saved
     * across recreation, and compared with the no-track string by the audio receiver.
     */
    String statusText;
    /**
     * Read by onPrepareDialog before it fills dialog 2, and saved across recreation together with
     * the track info strings.
     */
    boolean showingTrackInfo;
    /**
     * Added to each list position to form a playlist index; nothing assigns it, so it keeps its
     * default of 0.
     */
    private int listOffset;
    /**
     * True only for a fresh start, not after recreation. setupListAdapter may auto-play track 0
     * once and then clears it.
     */
    boolean firstLoad;
    private Audio154568$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio154568$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /** Set while a bind to the cache service is in flight or made; onStop() clears it. */
    private boolean cacheBindRequested;
    /**
     * Chooses between a manager-built playlist (load or expand) and a direct build from resources.
     * It also decides whether onStop saves the playlist and whether onRestart asks the manager
     * again.
     */
    private boolean playlistExpandable;
    /**
     * List scroll state taken in onRestoreInstanceState, applied once in onResume, then cleared.
     */
    private Parcelable listState;
    /**
     * Refresh menu item. It is null until the options menu is created, and again when that menu
     * has no refresh action.
     */
    private MenuItem refreshItem;
    /**
     * Records a spinner request made before the menu existed; onCreateOptionsMenu shows the
     * spinner once refreshItem is found.
     */
    private boolean progressWhenReady;
    /**
     * Keeps the refresh item in the options menu; it is set only when the playlist is expandable.
     */
    private boolean needRefreshAction;
    private Audio154568$SetRingtoneReceiver setRingtoneReceiver;
    private boolean notificationEnabled;
    private boolean alarmEnabled;
    private boolean retainingConfig;
    /**
     * Running track-info fetch; onDestroy cancels it and showTrackInfo clears it.
     */
    TrackInfoTask infoTask;
    int themeId;
    private boolean shareEnabled;
    private boolean shareMenuEnabled;
    /**
     * Re-read from preferences in each onStart.
     */
    private PlayerType playerType;
    private boolean ringtoneEnabled;
    private Audio154568$AudioServiceReceiver audioServiceReceiver;
    /**
     * When set, downloads, cancels and deletes call this service directly; when it is null,
     * downloads and deletes are sent as service intents instead.
     */
    AudioCacheService audioCacheService;
    boolean cacheBound;
    private int displayRotation;

    /**
     * Created in the constructor, which for an activity runs on the main thread, so runnables
     * posted to it run on the UI thread.
     */
    final private Handler handler;

    static {
        // Runs once per class load, so the flag and the policy are shared by every instance.
        sFirstRun = true;
        homeUpPolicy = new HomeUpPolicy();
    }

    /**
     * The ringtone, notification, alarm and share features all start enabled. themeId and
     * displayRotation start at -1 to mean "not yet known".
     */
    public Audio154568() {
        super();
        ringtoneEnabled = true;
        notificationEnabled = true;
        alarmEnabled = true;
        shareEnabled = true;
        shareMenuEnabled = true;
        audioServiceBound = false;
        // Each connection and progress helper is created once per activity instance and keeps a
        // reference to it.
        this.audioConnection = new AudioConnection(this);
        this.playlistConnection = new PlaylistConnection(this);
        this.progressIndicator = new ProgressController(new ProgressListener(this));
        this.progressUpdater = new ProgressUpdater2(this);
        this.blinkVisible = false;
        themeId = -1;
        this.playerType = PlayerType.STREAM;
        displayRotation = -1;
        this.handler = new Handler();
    }

    /**
     * Builds the listening_to text for an item: the title, then any present artist, album and year
     * in parentheses, then the URI when the item asks to share it. Example: title "Song", no
     * artist, album "A" and year "1990" give "Song (A, 1990)". An item without a title uses its
     * URI alone and skips the parentheses. A null item, or one with neither title nor URI, gives
     * an empty name, which is still formatted into the resource string.
     */
    private String buildNowPlayingText(AudioItem item) {
        String displayName;
        if(item != null) {
            displayName = item.getTitle();
            if(displayName != null && displayName.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String year = item.getYear();
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                if(hasArtist || hasAlbum || hasYear) {
                    String displayText = displayName + " (";
                    if(hasArtist) {
                        displayText = displayText + artist;
                        if(hasAlbum) {
                            displayText = displayText + ", " + album;
                        }

                        if(hasYear) {
                            displayText = displayText + ", " + year;
                        }
                    } else if(hasAlbum) {
                        displayText = displayText + album;
                        if(hasYear) {
                            displayText = displayText + ", " + year;
                        }
                    } else if(hasYear) {
                        displayText = displayText + year;
                    }

                    displayName = displayText + ")";
                }

                if(item.shouldShareUri()) {
                    if(displayName.length() > 0) {
                        displayName = displayName + " ";
                    }

                    displayName = displayName + item.getUri();
                }
            } else {
                String uriText = item.getUri();
                if(uriText != null && uriText.length() > 0) {
                    displayName = item.getUri();
                } else {
                    displayName = "";
                }
            }
        } else {
            displayName = "";
        }

        return this.getString(R.string.listening_to, displayName);
    }

    /**
     * True when html is non-null and differs from lastBadHtml; null always gives false.
     * onPrepareDialog passes a stream URI here.
     */
    boolean hasNewMetadata(String html) {
        boolean hasNewMetadata;
        if(html != null && !html.equals(this.lastBadHtml)) {
            hasNewMetadata = true;
        } else {
            hasNewMetadata = false;
        }

        return hasNewMetadata;
    }

    /**
     * Selects trackIndex in the playlist, hands the playlist to the service with autoplay off, and
     * starts the service's play action with the index. The item is read through the list adapter,
     * so setupListAdapter must have run first. With no item or no service nothing is sent, though
     * the playlist index has already moved.
     */
    void playTrack(int trackIndex) {
        if(this.playlist != null) {
            this.playlist.setCurrentIndex(trackIndex);
        }

        AudioItem item = (AudioItem)this.getListAdapter().getItem(trackIndex);
        if(item != null && this.audioService != null) {
            this.audioService.setPlaylist(this.playlist);
            this.audioService.syncPlaylist();
            this.audioService.setAutoPlay(false);
            Intent serviceIntent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
            serviceIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", trackIndex);
            this.startService(serviceIntent);
            // Clearing the cached title view makes the next updateSeekBar take the title from the
            // service again.
            this.trackTitleView = null;
            // Binds only when not yet bound; otherwise the controls are refreshed at once.
            // bindRequested keeps onStart from binding again.
            if(!this.audioServiceBound) {
                this.bindRequested = true;
                // BIND_AUTO_CREATE creates the service if needed; the connection then delivers it,
                // after which the controls can be refreshed.
                this.bindService(serviceIntent, this.audioConnection, BIND_AUTO_CREATE);
            } else {
                this.updateSeekBar();
            }
        }
    }

    /**
     * One Toast is reused, so a new message replaces the text of one still on screen instead of
     * queueing behind it. Null and empty messages are ignored.
     */
    private void showToast(String message) {
        if(message != null) {
            if(message.length() > 0) {
                if(this.toast == null) {
                    // The text is set for each message below.
                    this.toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }

                if(this.toast != null) {
                    this.toast.setText(message);
                    this.toast.show();
                }
            }
        }
    }

    /**
     * Maps a RingtoneManager type to its display name. Any other value throws
     * IllegalArgumentException; setAsRingtone is only given the three constants.
     */
    private String getTypeName(int ringtoneType) {
        String name;
        switch(ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                name = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                name = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                name = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }

        return name;
    }

    /**
     * Looks the view up on first use and caches it. If the layout has no such view, nothing
     * happens; setCurrentTime works the same way.
     */
    private void setTotalTime(String totalTimeText) {
        if(this.totalTimeView == null) {
            this.totalTimeView = ((TextView)this.findViewById(R.id.time_total));
        }

        if(this.totalTimeView != null) {
            this.totalTimeView.setText(totalTimeText);
        }
    }

    final void setCurrentTime(String currentTimeText) {
        if(this.currentTimeView == null) {
            this.currentTimeView = ((TextView)this.findViewById(R.id.time_current));
        }

        if(this.currentTimeView != null) {
            this.currentTimeView.setText(currentTimeText);
        }
    }

    /**
     * statusText is stored before the view lookup, so the text survives onStop clearing
     * trackTitleView and is saved with the instance state.
     */
    final void setTrackTitle(String trackTitle) {
        this.statusText = trackTitle;
        if(this.trackTitleView == null) {
            this.trackTitleView = ((TextView)this.findViewById(R.id.track_title));
        }

        if(this.trackTitleView != null) {
            this.trackTitleView.setText(trackTitle);
        }
    }

    /**
     * Reads the repeat choice that setRepeatMode stores, defaulting to OFF. valueOf either returns
     * a constant or throws on an unknown name, so the playlist and service fallbacks run only if
     * getSharedPreferences returned null.
     */
    final RepeatMode getRepeatMode() {
        RepeatMode repeatMode = null;
        SharedPreferences preferences = this.getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            repeatMode = RepeatMode.valueOf(preferences.getString("REPEAT_MODE", RepeatMode.OFF.name()));
        }

        if(repeatMode == null) {
            if(this.playlist != null) {
                repeatMode = this.playlist.getRepeatMode();
            } else if(this.audioService != null) {
                repeatMode = this.audioService.getRepeatMode();
            } else {
                repeatMode = RepeatMode.OFF;
            }
        }

        return repeatMode;
    }

    /**
     * Same scheme as getRepeatMode for the play order, which defaults to SEQUENTIAL;
     * setPlaylistMode writes the value.
     */
    final PlayOrder getPlaylistMode() {
        PlayOrder playOrder = null;
        SharedPreferences preferences = this.getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if(preferences != null) {
            playOrder = PlayOrder.valueOf(preferences.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if(playOrder == null) {
            if(this.playlist != null) {
                playOrder = this.playlist.getPlayOrder();
            } else if(this.audioService != null) {
                playOrder = this.audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * True when the device reports a phone type. A missing TelephonyManager also counts as true,
     * so the ringtone option stays offered.
     */
    private boolean hasPhoneService() {
        TelephonyManager telManager = (TelephonyManager)this.getSystemService(TELEPHONY_SERVICE);
        return telManager == null || telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
    }

    /**
     * Takes the share text from the service when it has a track, otherwise from the playlist's
     * selected item, and in the end names the app. With a service track, the no-track text is not
     * shared but the item's URI may still be added.
     */
    private Intent createShareIntent() {
        String shareText = "";
        if(this.audioService != null && this.audioService.hasTrack()) {
            String nowPlayingText = this.audioService.getNowPlayingText();
            if(nowPlayingText != null && nowPlayingText.length() > 0 && !nowPlayingText.equals(this.getString(R.string.no_track))) {
                shareText = this.getString(R.string.listening_to, nowPlayingText);
            }

            AudioItem nowPlayingItem = this.audioService.getCurrentItem();
            if(nowPlayingItem != null && nowPlayingItem.shouldShareUri()) {
                if(shareText.length() > 0) {
                    shareText = shareText + " ";
                }

                shareText = shareText + nowPlayingItem.getUri();
            }
        } else if(this.playlist != null && this.playlist.getCurrentIndex() != -1) {
            shareText = this.buildNowPlayingText(this.playlist.getCurrentItem());
        }

        if(shareText.length() == 0) {
            shareText = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    /**
     * Without the menu item the request is only remembered in progressWhenReady, and
     * onCreateOptionsMenu shows the spinner later.
     */
    private void showRefreshProgress() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            this.progressWhenReady = false;
        } else {
            this.progressWhenReady = true;
        }
    }

    /**
     * Also clears any remembered request, so a later menu creation does not show a stale spinner.
     */
    final void hideRefreshProgress() {
        if(this.refreshItem != null) {
            this.refreshItem.setActionView(null);
        }

        this.progressWhenReady = false;
    }

    /**
     * The playlist is placed in the manager's static current-playlist slot before the SAVE intent
     * starts; only the file name travels in the intent.
     */
    final void savePlaylist() {
        Intent managerIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.SAVE", null, this, Audio154568_PlaylistManager.class);
        managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154568_playlist.json");
        Audio154568_PlaylistManager.setCurrentPlaylist(this.playlist);
        this.startService(managerIntent);
    }

    /**
     * Looks the seek bar up again on every call, since onStop clears the field. The bar is
     * disabled unless the service holds this playlist. With a track, the maximum is the duration
     * and a position of -1 is shown as 0. The progress updater is posted only while the service is
     * playing. The play and pause buttons are refreshed last.
     */
    final void updateSeekBar() {
        this.seekBar = ((SeekBar)this.findViewById(R.id.seekbar));
        if(this.seekBar != null) {
            if(this.audioService == null || !this.isPlayingPlaylist()) {
                this.seekBar.setEnabled(false);
            } else {
                this.seekBar.setEnabled(true);
                if(this.audioService.hasTrack()) {
                    this.seekBar.setMax(this.audioService.getDuration());
                    if(this.trackTitleView == null) {
                        this.setTrackTitle(this.audioService.getNowPlayingText());
                    }

                    int currentPosition = this.audioService.getPosition();
                    if(currentPosition != -1) {
                        this.seekBar.setProgress(currentPosition);
                    }

                    if(currentPosition != -1) {
                        this.setCurrentTime(TimeFormat.format(currentPosition));
                    } else {
                        this.seekBar.setProgress(0);
                        this.setCurrentTime("0:00");
                    }

                    int duration = this.audioService.getDuration();
                    if(duration != -1) {
                        this.setTotalTime(TimeFormat.format(duration));
                    } else {
                        this.setTotalTime("0:00");
                    }

                    if(this.audioService.isPlaying()) {
                        this.seekBar.postDelayed(this.progressUpdater, 1000);
                    }
                } else {
                    this.seekBar.setProgress(0);
                }

                // A new seek listener is attached on each refresh, replacing the previous one.
                this.seekBar.setOnSeekBarChangeListener(new SeekListener2(this));
                this.updatePlayPauseButtons(this.audioService.isPlaying());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
    }

    @Override
    public void onBackPressed() {
        // The ad hook runs before the default back handling, which may finish the activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view != null) {
            int contextMenu = view.getId();
            if(contextMenu == R.id.play) {
                if(this.audioService != null) {
                    this.audioService.setPlaylist(this.playlist);
                    this.audioService.syncPlaylist();
                    Intent aboutDialog = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
                    int aboutIntent = 0;
                    if(this.playlist != null) {
                        aboutIntent = this.playlist.getCurrentIndex();
                    }

                    aboutDialog.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", aboutIntent);
                    aboutDialog.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
                    this.startService(aboutDialog);
                }
            } else if(contextMenu == R.id.pause) {
                if(this.audioService != null) {
                    Intent feedbackIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                    this.startService(feedbackIntent);
                }
            } else if(contextMenu == R.id.stop) {
                if(this.audioService != null) {
                    Intent feedbackIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(feedbackIntent);
                }
            } else if(contextMenu == R.id.prev) {
                if(this.isPlayingPlaylist()) {
                    // isPlayingPlaylist returns true only when audioService is non-null, so it is
                    // safe to use here.
                    Intent feedbackIntent = new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass());
                    this.startService(feedbackIntent);
                } else if(this.playlist != null) {
                    this.playlist.previous();
                    BaseAdapter feedbackAdapter = (BaseAdapter)this.getListAdapter();
                    if(feedbackAdapter != null) {
                        feedbackAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(contextMenu == R.id.next) {
                if(this.isPlayingPlaylist()) {
                    Intent feedbackIntent = new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass());
                    this.startService(feedbackIntent);
                } else if(this.playlist != null) {
                    this.playlist.moveToNext(AdvanceReason.MANUAL);
                    BaseAdapter feedbackAdapter = (BaseAdapter)this.getListAdapter();
                    if(feedbackAdapter != null) {
                        feedbackAdapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            } else if(contextMenu == R.id.indicator_shuffle_box) {
                PlayOrder feedbackPlaylistMode = this.getPlaylistMode();
                if(feedbackPlaylistMode == PlayOrder.SEQUENTIAL) {
                    this.setPlaylistMode(PlayOrder.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
                } else {
                    this.setPlaylistMode(PlayOrder.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
                }
            } else if(contextMenu == R.id.indicator_repeat_box) {
                RepeatMode feedbackRepeatMode = this.getRepeatMode();
                switch(feedbackRepeatMode) {
                    case OFF:
                        this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // Holds the handled result; it stays true for every group handled here.
        boolean shareIntent = true;
        int selectedItemId = item.getItemId();
        if(selectedItemId != -1) {
            int playlistIndex = this.listOffset + selectedItemId;
            switch(item.getGroupId()) {
                case 1:
                    if(this.ringtoneEnabled) {
                        this.setAsRingtone(playlistIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if(this.notificationEnabled) {
                        this.setAsRingtone(playlistIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if(this.alarmEnabled) {
                        this.setAsRingtone(playlistIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if(this.shareEnabled) {
                        Intent menuShareIntent = null;
                        if(this.playlist != null) {
                            AudioItem selectedItem = this.playlist.getItem(playlistIndex);
                            if(selectedItem != null) {
                                String nowPlayingText = this.buildNowPlayingText(selectedItem);
                                if(nowPlayingText.length() == 0) {
                                    nowPlayingText = this.getString(R.string.listening_to, ActionBarHelper.getAppName(this, this.themeId));
                                }

                                menuShareIntent = new Intent(Intent.ACTION_SEND);
                                menuShareIntent.setType("text/plain");
                                menuShareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if(menuShareIntent != null) {
                            this.startActivity(menuShareIntent);
                        }
                    }
                    break;
                case 6: {
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(playlistIndex);
                        if(selectedItem != null) {
                            this.pendingItem = selectedItem;
                            // Dialog 3 is the progress dialog, and onPrepareDialog starts the
                            // fetch for pendingItem.
                            this.showDialog(3);
                        }
                    }
                    break;
                }
                case 11:
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(playlistIndex);
                        // Only cacheable items that are not live streams are downloaded. A bound
                        // cache service is called directly; otherwise a DOWNLOAD intent carries
                        // the URI and the autoplay flag.
                        if(selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            boolean playAfterDownload = true;
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, playAfterDownload);
                            } else {
                                Intent cacheIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", selectedItem.getUri());
                                cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", playAfterDownload);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 12:
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(playlistIndex);
                        if(selectedItem != null && selectedItem.isCacheable() && !selectedItem.getSource().isLiveStream()) {
                            boolean playAfterDownload = false;
                            if(this.audioCacheService != null) {
                                this.audioCacheService.download(selectedItem.getUri(), false, playAfterDownload);
                            } else {
                                Intent cacheIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", selectedItem.getUri());
                                cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", playAfterDownload);
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                case 13:
                    if(this.playlist != null) {
                        if(this.audioCacheService != null) {
                            AudioItem selectedItem = this.playlist.getItem(playlistIndex);
                            if(selectedItem != null) {
                                // A cancel is sent only while the cache service is bound; there is
                                // no intent fallback as there is for download and delete.
                                this.audioCacheService.cancelDownload(selectedItem.getUri());
                            }
                        }
                    }
                    break;
                case 14:
                    this.playTrack(playlistIndex);
                    break;
                case 15:
                    this.playTrack(playlistIndex);
                    break;
                case 16:
                    if(this.audioService != null && this.playlist != null) {
                        // Pause is sent only when the service plays this playlist and the chosen
                        // row is its current track; any other row is ignored.
                        boolean playListNeedsRefresh = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistIndex);
                        if(playListNeedsRefresh) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoPlay(false);
                            Intent controlIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                            this.startService(controlIntent);
                        }
                    }
                    break;
                case 17:
                    if(this.audioService != null && this.playlist != null) {
                        boolean stopNeedsRefresh = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistIndex);
                        if(stopNeedsRefresh) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoPlay(false);
                            Intent controlIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                            this.startService(controlIntent);
                        }
                    }
                    break;
                case 18:
                    if(this.audioService != null && this.playlist != null) {
                        boolean enqueueNeedsRefresh = false;
                        // For the current track of the playing playlist, the service also seeks to
                        // 0. In both branches the cached progress for the URI is reset only when
                        // the cache service is bound, and the list is repainted whenever anything
                        // changed.
                        boolean enqueueFromPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(playlistIndex);
                        if(enqueueFromPlaylist) {
                            this.audioService.syncPlaylist();
                            this.audioService.setAutoPlay(false);
                            this.audioService.seekTo(0);
                            enqueueNeedsRefresh = true;
                            if(this.audioCacheService != null) {
                                this.audioCacheService.setProgress(this.playlist.getUri(playlistIndex), 0);
                            }
                        } else if(this.audioCacheService != null) {
                            enqueueNeedsRefresh = true;
                            this.audioCacheService.setProgress(this.playlist.getUri(playlistIndex), 0);
                        }

                        if(enqueueNeedsRefresh) {
                            BaseAdapter adapter = (BaseAdapter)this.getListAdapter();
                            if(adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:
                    if(this.playlist != null) {
                        AudioItem selectedItem = this.playlist.getItem(playlistIndex);
                        if(selectedItem != null) {
                            if(this.audioCacheService != null) {
                                this.audioCacheService.deleteCache(selectedItem.getUri());
                            } else {
                                Intent cacheIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", selectedItem.getUri());
                                this.startService(cacheIntent);
                            }
                        }
                    }
                    break;
                default:
                    shareIntent = super.onContextItemSelected(item);
            }

            return shareIntent;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Inflates the controls, wires the buttons to onClick, themes the action bar and
        // background, and restores the saved dialog and title state. It then gets a playlist in
        // one of three ways. A non-expandable playlist is built directly and the adapter set at
        // once. An expandable one is loaded through the manager. If the manager is already busy,
        // its current load or expand is left to finish. In the last two cases
        // PlaylistManagerReceiver sets the adapter later.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.audio_list);
        View innerView = null;
        // The stub is replaced by the music controls layout; if nothing is inflated, the stub is
        // hidden instead.
        ViewStub stub = (ViewStub)this.findViewById(R.id.music_controls);
        if(stub != null) {
            stub.setLayoutResource(R.layout.music_controls);
            // With View.NO_ID, the inflated view keeps the id from its own layout.
            stub.setInflatedId(View.NO_ID);
            innerView = stub.inflate();
            if(innerView == null) {
                stub.setVisibility(View.GONE);
            } else {
                TextView titleView = (TextView)innerView.findViewById(R.id.track_title);
                if(titleView != null) {
                    try {
                        // A parse failure leaves the layout's own text colour in place.
                        int textColor = ColorParser.parseColor("#bebebe");
                        titleView.setTextColor(textColor);
                    } catch(IllegalArgumentException e) {
                    }
                }
            }
        }

        if(this.playButton == null) {
            this.playButton = ((ImageButton)this.findViewById(R.id.play));
        }

        if(this.playButton != null) {
            this.playButton.setOnClickListener(this);
        }

        if(this.pauseButton == null) {
            this.pauseButton = ((ImageButton)this.findViewById(R.id.pause));
        }

        if(this.pauseButton != null) {
            this.pauseButton.setOnClickListener(this);
        }

        ImageButton prevButton = (ImageButton)this.findViewById(R.id.prev);
        if(prevButton != null) {
            prevButton.setOnClickListener(this);
        }

        ImageButton nextButton = (ImageButton)this.findViewById(R.id.next);
        if(nextButton != null) {
            nextButton.setOnClickListener(this);
        }

        View shuffleBox = this.findViewById(R.id.indicator_shuffle_box);
        if(shuffleBox != null) {
            shuffleBox.setOnClickListener(this);
        }

        View repeatBox = this.findViewById(R.id.indicator_repeat_box);
        if(repeatBox != null) {
            repeatBox.setOnClickListener(this);
        }

        if(this.themeId == -1) {
            this.themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = this.getSupportActionBar();
        if(actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, this.themeId);
        }

        ListView listView = this.getListView();
        // Only the list view registers, so every context menu here comes from a list row.
        this.registerForContextMenu(listView);
        this.backgroundImage = ((ImageView)this.findViewById(R.id.background_image));
        if(this.backgroundImage != null) {
            ImageLoader.loadImage(this.backgroundImage, this.getResources(), R.drawable.audio154568_background_image);
        }

        View frostedLayer = this.findViewById(R.id.background_frosting);
        if(frostedLayer != null) {
            // The mask keeps only the alpha byte: 0x7f000000 & 0xff333333 is 0x7F000000, black at
            // alpha 127 of 255, about half transparent.
            frostedLayer.setBackgroundColor(0x7f000000 & 0xff333333);
        }

        boolean trackInfoPending = false;
        if(savedInstanceState != null) {
            this.showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            this.lastBadHtml = savedInstanceState.getString("LastBad7Html");
            this.pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // An item still being fetched, or an open info dialog, counts as pending, which makes
            // the load below accept only a fresh playlist.
            if(this.pendingItem != null || this.showingTrackInfo) {
                trackInfoPending = true;
            }

            this.trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            this.trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            this.trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            this.trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            this.trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            this.trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            this.trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            this.statusText = savedInstanceState.getString("StatusText");
            if(this.statusText != null) {
                this.setTrackTitle(this.statusText);
            }

            this.progressWhenReady = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // A null bundle means a fresh start; only then may setupListAdapter auto-play.
        this.firstLoad = savedInstanceState == null;
        // While the manager is already loading or expanding, no new request is sent and its
        // broadcast will deliver the playlist. The spinner is shown only for an expand.
        if(Audio154568_PlaylistManager.isLoadingOrExpanding(this)) {
            if(savedInstanceState == null) {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio154568_track_types, R.array.Audio154568_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }

            if(Audio154568_PlaylistManager.isExpanding(this)) {
                this.showRefreshProgress();
            }
        } else {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Audio154568_track_types, R.array.Audio154568_track_files);
            if(this.playlistExpandable) {
                this.needRefreshAction = true;
                // Passes a maximum age of 0 when the info dialog was open or pending. Otherwise it
                // passes a day.
                if(this.showingTrackInfo || trackInfoPending) {
                    this.loadPlaylist(0);
                } else {
                    this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
                }
            } else {
                PlaylistBuilder builder = new PlaylistBuilder(this);
                // The saved play order and repeat mode are applied as the playlist is built, so
                // the list and the indicators agree from the start.
                this.playlist = builder.setName("Audio154568/playlist_623324_598190_154568").setTracks(this, R.array.Audio154568_track_files, R.array.Audio154568_track_titles, R.array.Audio154568_track_descriptions, R.array.Audio154568_track_types).setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
                this.setupListAdapter(listView);
            }
        }

        // The volume keys adjust music volume on this screen.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        AdManager.init(this, (LinearLayout)this.findViewById(R.id.contentLayout));
        ScreenHelper.setup(this);
        // The rotation is recorded at creation and stays -1 if no display is returned.
        Display display = ((WindowManager)this.getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        if(display != null) {
            this.displayRotation = display.getRotation();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        boolean hasPhoneService;
        super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int itemIndex = adapterMenuInfo.position + this.listOffset;
        if(this.playlist != null && this.playlist.isValidIndex(itemIndex)) {
            AudioItem item = this.playlist.getItem(itemIndex);
            if(item != null) {
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(this.ringtoneEnabled) {
                hasPhoneService = this.hasPhoneService();
                if(hasPhoneService) {
                    menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
                }
            }

            if(this.notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if(this.alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if(this.shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
            case 0:
                dialog = AboutDialogs.createAboutDialog(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                this.trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new InfoOkListener(this)).setOnCancelListener(new InfoCancelListener(this)).create();
                break;
            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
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
        MenuInflater menuInflater = this.getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);
        if(this.shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if(shareItem != null) {
                ShareActionProvider shareProvider = ((ShareActionProvider)shareItem.getActionProvider());
                if(shareProvider != null) {
                    shareProvider.setShareHistoryFileName("share_history.xml");
                    Intent shareIntent = this.createShareIntent();
                    shareProvider.setShareIntent(shareIntent);
                }
            }
        } else {
            // With menu sharing disabled, the share item of the inflated menu is removed.
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
        if(this.needRefreshAction) {
            this.refreshItem = menu.findItem(R.id.refresh);
            if(this.progressWhenReady) {
                this.showRefreshProgress();
            }
        } else {
            this.refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);
        super.onDestroy();
        if(this.infoTask != null) {
            this.infoTask.cancel(true);
            this.infoTask = null;
        }

        this.pendingItem = null;
        this.audioService = null;
        if(this.backgroundImage != null) {
            this.backgroundImage.setImageDrawable(null);
            this.backgroundImage.setBackgroundDrawable(null);
            this.backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int adapterPosition = this.listOffset + position;
        if(adapterPosition >= 0) {
            this.playTrack(adapterPosition);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.stop:
                if(this.audioService != null) {
                    Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                    this.startService(stopIntent);
                }
                break;
            case R.id.refresh:
                this.savePosition();
                this.expandPlaylist();
                break;
            case R.id.share:
                Intent shareIntent = this.createShareIntent();
                this.startActivity(shareIntent);
                break;
            case R.id.shuffle_mode_on:
                this.setPlaylistMode(PlayOrder.SHUFFLE, null);
                handled = false;
                break;
            case R.id.shuffle_mode_off:
                this.setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                handled = false;
                break;
            case R.id.repeat_mode_off:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.OFF, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_single:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ONE_TRACK, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.repeat_mode_all:
                if(this.playlist != null) {
                    this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
                } else {
                    handled = false;
                }
                break;
            case R.id.goto_current_track:
                // This action only reports that no current track is available.
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                break;
            default:
                handled = false;
        }

        return handled || ActionBarHelper.handleOptionsItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        AdManager.onPause(this);
        super.onPause();
        this.savePosition();
        this.retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        View view;
        if(id == 2) {
            if(this.showingTrackInfo && this.trackInfoView != null) {
                TextView titleTextView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
                if(titleTextView != null) {
                    if(this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
                        titleTextView.setText(this.trackInfoTitle);
                    } else {
                        titleTextView.setText(this.getString(R.string.track_has_no_title));
                    }
                }

                view = this.trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
                if(this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
                    if(view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }

                    if(artistTextView != null) {
                        artistTextView.setText(this.trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if(artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }

                    if(artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.album_heading);
                View albumLine = this.trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView)this.trackInfoView.findViewById(R.id.album_text);
                if(this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
                    if(view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }

                    if(albumTextView != null) {
                        albumTextView.setText(this.trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if(albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }

                    if(albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.year_heading);
                View yearLine = this.trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView)this.trackInfoView.findViewById(R.id.year_text);
                if(this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
                    if(view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }

                    if(yearTextView != null) {
                        yearTextView.setText(this.trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if(yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }

                    if(yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
                if(this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
                    if(view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }

                    if(shoutcastTextView != null) {
                        shoutcastTextView.setText(this.trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if(shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }

                    if(shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                view = this.trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView)this.trackInfoView.findViewById(R.id.description_text);
                if(this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
                    if(view != null) {
                        view.setVisibility(View.VISIBLE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }

                    if(descriptionTextView != null) {
                        descriptionTextView.setText(this.trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);
                        ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
                        if(scrollView != null) {
                            // Posted so that it runs after the dialog has laid out the new
                            // description.
                            scrollView.post(new ScrollToEndRunnable(this, scrollView));
                        }
                    }
                } else {
                    if(view != null) {
                        view.setVisibility(View.GONE);
                    }

                    if(descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }

                    if(descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }
        } else if(id == 3) {
            AudioItem item = this.pendingItem;
            if(item != null) {
                if(item.getSource().isLiveStream()) {
                    // A stream URI equal to lastBadHtml is not fetched again; the dialog receives
                    // empty metadata at once.
                    if(this.hasNewMetadata(item.getUri())) {
                        this.pendingItem = item;
                        MetadataCallback callback = new MetadataCallback(this, item);
                        MetadataTask2 metadataTask = new MetadataTask2(callback);
                        this.infoTask = metadataTask;
                        String uri = item.getUri();
                        metadataTask.execute(new String[]{uri});
                    } else {
                        this.showTrackInfo(item, LoadedTrack.empty());
                    }
                } else {
                    this.pendingItem = item;
                    TrackInfoCallback3 callback = new TrackInfoCallback3(this, item);
                    if(item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(callback);
                        this.infoTask = metadataTask;
                        try {
                            String uri = item.getUri();
                            // Asset paths are relative to the playlist folder when one is set; for
                            // example, folder "tracks" and URI "a.mp3" open "tracks/a.mp3".
                            String playlistFolder = this.playlist != null ? this.playlist.getFolder() : null;
                            String basePath = uri;
                            if(playlistFolder != null && !"".equals(playlistFolder)) {
                                basePath = playlistFolder + "/" + uri;
                            }

                            AssetFileDescriptor assetDescriptor = this.getAssets().openFd(basePath);
                            metadataTask.execute(new AssetFileDescriptor[]{assetDescriptor});
                        } catch(IOException e) {
                            e.printStackTrace();
                            this.infoTask = null;
                            this.pendingItem = null;
                            if(this.handler != null) {
                                this.handler.post(new IoErrorPoster(this, item));
                            }
                        }
                    } else {
                        StreamTask streamTask = new StreamTask(callback);
                        this.infoTask = streamTask;
                        String streamUrl = item.getUri();
                        streamTask.execute(new String[]{streamUrl});
                    }
                }
            } else if(this.handler != null) {
                this.handler.post(new EmptyInfoPoster(this));
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleItem = menu.findItem(R.id.shuffle_mode);
        if(shuffleItem != null) {
            SubMenu shuffleSubmenu = shuffleItem.getSubMenu();
            if(shuffleSubmenu != null) {
                PlayOrder playOrder = this.getPlaylistMode();
                int shuffleModeId = playOrder == PlayOrder.SEQUENTIAL?R.id.shuffle_mode_off:R.id.shuffle_mode_on;
                MenuItem shuffleModeItem = shuffleSubmenu.findItem(shuffleModeId);
                if(shuffleModeItem != null) {
                    boolean checked = true;
                    shuffleModeItem.setChecked(checked);
                }
            }
        }

        MenuItem repeatItem = menu.findItem(R.id.repeat_mode);
        if(repeatItem != null) {
            SubMenu repeatSubmenu = repeatItem.getSubMenu();
            if(repeatSubmenu != null) {
                RepeatMode repeatMode = this.getRepeatMode();
                int repeatModeId = 0;
                switch(repeatMode) {
                    case OFF:
                        repeatModeId = R.id.repeat_mode_off;
                        break;
                    case ONE_TRACK:
                        repeatModeId = R.id.repeat_mode_single;
                        break;
                    case ALL_TRACKS:
                        repeatModeId = R.id.repeat_mode_all;
                        break;
                    default:
                        repeatModeId = R.id.repeat_mode_off;
                }

                MenuItem repeatModeItem = repeatSubmenu.findItem(repeatModeId);
                if(repeatModeItem != null) {
                    boolean checked = true;
                    repeatModeItem.setChecked(checked);
                }
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(this.playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus status = Audio154568_PlaylistManager.getStatus(this);
            if(status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                this.loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Held in listState and applied to the list in onResume.
        this.listState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(this.listState != null) {
            this.getListView().onRestoreInstanceState(this.listState);
            this.listState = null;
        }

        AdManager.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // onPause sets this flag back to false.
        this.retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.listState = this.getListView().onSaveInstanceState();
        outState.putParcelable("listState", this.listState);
        if(this.pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", this.pendingItem);
        }

        outState.putString("LastBad7Html", this.lastBadHtml);
        outState.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
        if(this.showingTrackInfo && this.trackInfoView != null) {
            View scrollView = this.trackInfoView.findViewById(R.id.scrollview);
            if(scrollView != null) {
                // The dialog's scroll offset is saved only while info is showing; otherwise the
                // key is left out and onCreate restores 0.
                this.trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", this.trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", this.trackInfoTitle);
        outState.putString("TrackInfoAlbum", this.trackInfoAlbum);
        outState.putString("TrackInfoArtist", this.trackInfoArtist);
        outState.putString("TrackInfoYear", this.trackInfoYear);
        outState.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
        outState.putString("TrackInfoDescription", this.trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.progressWhenReady);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", this.statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        AdManager.onStart(this);
        ActionBarHelper.refreshTheme(this.getSupportActionBar(), this.themeId);
        this.playerType = PodcastPreferences.getPlayerType(this);
        if(!this.audioServiceBound && !this.bindRequested) {
            this.bindRequested = true;
            Intent serviceIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
            this.bindService(serviceIntent, this.audioConnection, BIND_AUTO_CREATE);
        }
        if(!this.cacheBindRequested) {
            // The flag takes bindService's result, so a failed bind is tried again on the next
            // start and is never unbound.
            this.cacheBindRequested = this.bindService(new Intent(this, AudioCacheService.class), this.playlistConnection, BIND_AUTO_CREATE);
        }

        if(this.audioServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioServiceReceiver = new Audio154568$AudioServiceReceiver(this);
            if(this.audioServiceReceiver != null) {
                this.registerReceiver(this.audioServiceReceiver, cacheFilter);
            }
        }

        if(this.setRingtoneReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.setRingtoneReceiver = new Audio154568$SetRingtoneReceiver(this);
            if(this.setRingtoneReceiver != null) {
                this.registerReceiver(this.setRingtoneReceiver, cacheFilter);
            }
        }

        if(this.playlistManagerReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_LOADED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_SAVED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.playlistManagerReceiver = new Audio154568$PlaylistManagerReceiver(this);
            if(this.playlistManagerReceiver != null) {
                this.registerReceiver(this.playlistManagerReceiver, cacheFilter);
            }
        }

        if(this.audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            this.audioCacheServiceReceiver = new Audio154568$AudioCacheServiceReceiver();
            // This receiver is built without an argument, so its activity field is assigned after
            // construction.
            this.audioCacheServiceReceiver.activity = this;
            this.registerReceiver(this.audioCacheServiceReceiver, cacheFilter);
        }

        this.updateSeekBar();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(this.playlistExpandable && !Audio154568_PlaylistManager.isSavingOrExpanding(this)) {
            this.savePlaylist();
        }

        if(this.cacheSyncTask != null) {
            this.cacheSyncTask.cancel(true);
            this.cacheSyncTask = null;
        }

        if(this.bindRequested) {
            this.unbindService(this.audioConnection);
            this.audioServiceBound = false;
            this.bindRequested = false;
        }
        if(this.cacheBindRequested) {
            this.unbindService(this.playlistConnection);
            this.cacheBindRequested = false;
            this.cacheBound = false;
        }

        if(this.audioServiceReceiver != null) {
            this.unregisterReceiver(this.audioServiceReceiver);
            this.audioServiceReceiver = null;
        }

        if(this.setRingtoneReceiver != null) {
            this.unregisterReceiver(this.setRingtoneReceiver);
            this.setRingtoneReceiver = null;
        }

        if(this.playlistManagerReceiver != null) {
            this.unregisterReceiver(this.playlistManagerReceiver);
            this.playlistManagerReceiver = null;
        }
        if(this.audioCacheServiceReceiver != null) {
            this.unregisterReceiver(this.audioCacheServiceReceiver);
            this.audioCacheServiceReceiver = null;
        }

        this.trackTitleView = null;
        this.seekBar = null;
        this.hideRefreshProgress();
        AdManager.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    /**
     * True only when a service is bound, a playlist exists and the service's playlist isSameAs it.
     * Receiver updates, prev and next routing, and the play and pause buttons all depend on it.
     */
    final boolean isPlayingPlaylist() {
        boolean isPlaying;
        if(this.audioService != null && this.playlist != null && this.playlist.isSameAs(this.audioService.getPlaylist())) {
            isPlaying = true;
        } else {
            isPlaying = false;
        }

        return isPlaying;
    }

    /**
     * Applies the mode to the service and the local playlist, updates the indicator and stores the
     * mode name, which getRepeatMode reads back. commit writes the preference synchronously. A
     * message is shown only when non-empty.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if(this.audioService != null) {
            this.audioService.setRepeatMode(repeatMode);
        }

        if(this.playlist != null) {
            this.playlist.setRepeatMode(repeatMode);
        }

        this.updateRepeatIndicator(repeatMode);
        SharedPreferences prefs = this.getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Switching to shuffle shuffles the local playlist, then shuffles the service's playlist only
     * when there is no local one or hasSameOrder reports a different order. The mode name is then
     * stored for getPlaylistMode.
     */
    private void setPlaylistMode(PlayOrder mode, String message) {
        if(this.playlist != null) {
            this.playlist.setPlayOrder(mode);
            if(mode == PlayOrder.SHUFFLE) {
                this.playlist.shuffle();
            }
        }

        Playlist currentPlaylist = null;
        if(this.audioService != null) {
            currentPlaylist = this.audioService.getPlaylist();
        }

        if(currentPlaylist != null) {
            currentPlaylist.setPlayOrder(mode);
            if(mode == PlayOrder.SHUFFLE) {
                boolean needsShuffle = this.playlist == null?true:!currentPlaylist.hasSameOrder(this.playlist);
                if(needsShuffle) {
                    currentPlaylist.shuffle();
                }
            }
        }

        this.updateShuffleIndicator(mode);
        SharedPreferences prefs = this.getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putString("PLAYLIST_MODE", mode.name());
                editor.commit();
            }
        }

        if(message != null && message.length() > 0) {
            this.showToast(message);
        }
    }

    /**
     * Stores the first visible row and its top offset, which setupListAdapter reads back, plus the
     * player state and current index when there is a playlist. getPreferences uses this activity's
     * own file, separate from the file holding the modes.
     */
    private void savePosition() {
        int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
        int top = 0;
        View firstVisibleChild = this.getListView().getChildAt(0);
        if(firstVisibleChild != null) {
            top = firstVisibleChild.getTop();
        }

        SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null) {
                editor.putInt("listIndex", firstVisiblePosition);
                editor.putInt("listTop", top);
                if(this.playlist != null) {
                    editor.putString("playerState", this.playlist.getPlayerState().name());
                    editor.putInt("currentTrack", this.playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Clears the fetch state first, so a later save does not store the item as still pending, then
     * posts the display to the handler.
     */
    void showTrackInfo(AudioItem item, LoadedTrack trackInfo) {
        this.infoTask = null;
        this.pendingItem = null;
        if(this.handler != null) {
            this.handler.post(new InfoPoster(this, item, trackInfo));
        }
    }

    /**
     * Fills the track info fields from the item and, for streams, from the station metadata.
     */
    void fillTrackInfo(AudioItem item, LoadedTrack metadata) {
        // LoadedTrack.empty() is treated like null. For item "Radio" and song "Song", the title is
        // "Radio", two line separators, then "Song". A status other than 0 reads as online.
        if(metadata != null && metadata != LoadedTrack.empty()) {
            String property = System.getProperty("line.separator");
            if(metadata.getSongTitle().length() > 0) {
                this.trackInfoTitle = item.getTitle() + property + property + metadata.getSongTitle();
            } else {
                this.trackInfoTitle = item.getTitle();
            }

            this.trackInfoShoutcast = new StringBuilder()
                    .append(metadata.getStatus() != 0
                            ? this.getString(R.string.metadata_status_online)
                            : this.getString(R.string.metadata_status_offline))
                    .append(property)
                    .append(this.getString(R.string.metadata_current_listeners,
                            metadata.getCurrentListeners(), metadata.getUniqueListeners())).append(property)
                    .append(this.getString(R.string.metadata_peak_listeners,
                            metadata.getPeakListeners())).append(property)
                    .append(this.getString(R.string.metadata_max_listeners,
                            metadata.getMaxListeners())).append(property)
                    .append(this.getString(R.string.metadata_bitrate,
                            metadata.getBitrate())).toString();
        } else {
            this.trackInfoTitle = item.getTitle();
            this.trackInfoShoutcast = "";
        }

        // Artist, album and year are always blanked here, so onPrepareDialog hides those rows for
        // info filled by this method.
        this.trackInfoArtist = "";
        this.trackInfoAlbum = "";
        this.trackInfoYear = "";
        this.trackInfoDescription = item.getDescription();
    }

    /**
     * True only when the cache service is bound and a file exists at its path for the URI; a null
     * or empty URI returns false.
     */
    boolean isCached(String uri) {
        return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getPath(uri)).exists();
    }

    /**
     * Hands the given playlist to the audio service, keeping the service's current track selected.
     */
    void syncServicePlaylist(Playlist newPlaylist) {
        if(this.audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = this.audioService.getPlaylist();
            if(servicePlaylist != null) {
                Playlist.prepare();
                // When the service holds a different playlist that isSameAs the new one, the
                // current index is carried over. The service's index is kept if it still points at
                // the playing item; otherwise the playing item is looked up in the new playlist,
                // first by item and then by URI. A service playlist unrelated to the new one
                // returns early and leaves the service untouched.
                if(!servicePlaylist.equals(this.playlist)) {
                    if(!servicePlaylist.isSameAs(newPlaylist)) {
                        return;
                    }

                    int index = servicePlaylist.getCurrentIndex();
                    if(index == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(index), this.audioService.getCurrentItem())) {
                        AudioItem playingItem = this.audioService.getCurrentItem();
                        if(playingItem != null) {
                            index = newPlaylist.indexOf(playingItem);
                            if(index == -1) {
                                index = newPlaylist.indexOfUri(playingItem.getUri());
                            }
                        } else {
                            index = -1;
                        }
                    }

                    // An index of -1, or one out of range, leaves the new playlist's own
                    // selection.
                    if(newPlaylist.isValidIndex(index)) {
                        newPlaylist.setCurrentIndex(index);
                    }
                }

                // The player state is copied whenever the service had a playlist, including when
                // it equals the activity's.
                newPlaylist.setPlayerState(this.audioService.getState());
            }

            this.audioService.setPlaylist(newPlaylist);
            this.audioService.syncPlaylist();
        }
    }

    /**
     * Builds a playlist with the current modes but without tracks and places it in the manager's
     * static slot. The EXPAND intent asks the manager to fill it from the resource arrays and save
     * it to the JSON file; the result arrives as PLAYLIST_EXPANDED. If nothing is built, a toast
     * is shown and the adapter is rebound to the existing playlist.
     */
    final void expandPlaylist() {
        Context contextRef = this.getApplicationContext();
        Intent managerIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.EXPAND", null, contextRef, Audio154568_PlaylistManager.class);
        Playlist expandedPlaylist = new PlaylistBuilder(this).setName("Audio154568/playlist_623324_598190_154568").setLoadMode(PlaylistLoadMode.AUTOMATIC).setPlayOrder(this.getPlaylistMode()).setRepeatMode(this.getRepeatMode()).setOwnerClass(this.getClass().getName()).build();
        if(expandedPlaylist != null) {
            Audio154568_PlaylistManager.setCurrentPlaylist(expandedPlaylist);
            managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", R.array.Audio154568_track_files);
            managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio154568_track_titles);
            managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio154568_track_descriptions);
            managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio154568_track_types);
            managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154568_playlist.json");
            managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(managerIntent);
            this.showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            this.setupListAdapter(this.getListView());
        }
    }

    /**
     * Asks the manager to read the saved JSON playlist, passing maxAgeMillis through unchanged: 0
     * from onCreate when info was pending, a day otherwise. The answer arrives as PLAYLIST_LOADED
     * or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent managerIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.LOAD", null, this, Audio154568_PlaylistManager.class);
        managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154568_playlist.json");
        managerIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        this.startService(managerIntent);
    }

    /**
     * Requires mounted external storage, a playlist and a valid index, with a toast for each
     * missing one. Live streams are refused, and so is the ringtone type on a device without phone
     * service. Otherwise SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setAsRingtone(int index, int type) {
        if("mounted".equals(Environment.getExternalStorageState())) {
            if(this.playlist != null) {
                AudioItem item = null;
                boolean isValidIndex = this.playlist.isValidIndex(index);
                if(isValidIndex) {
                    item = this.playlist.getItem(index);
                }

                if(item != null) {
                    boolean isLiveStream = item.getSource().isLiveStream();
                    if(isLiveStream) {
                        String typeName = this.getTypeName(type);
                        String message = this.getString(R.string.unable_to_set_live_stream, typeName);
                        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
                    } else {
                        boolean hasPhoneService = this.hasPhoneService();
                        if(!hasPhoneService && type == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
                            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_TYPE", type);
                            this.startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            String typeName = this.getTypeName(type);
            String message = this.getString(R.string.unable_to_set_no_external_storage, typeName);
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Any order other than SHUFFLE shows the off icon; updateRepeatIndicator likewise falls back
     * to its off icon.
     */
    void updateShuffleIndicator(PlayOrder playOrderMode) {
        ImageView shuffleIndicator = (ImageView)this.findViewById(R.id.indicator_shuffle);
        if(shuffleIndicator != null) {
            switch(playOrderMode) {
                case SEQUENTIAL :
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                case SHUFFLE :
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                default:
                    shuffleIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
            }
        }
    }

    void updateRepeatIndicator(RepeatMode repeatMode) {
        ImageView repeatIndicator = (ImageView)this.findViewById(R.id.indicator_repeat);
        if(repeatIndicator != null) {
            switch(repeatMode) {
                case OFF:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                case ONE_TRACK:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                case ALL_TRACKS:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                default:
                    repeatIndicator.setImageDrawable(this.getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
            }
        }
    }

    /**
     * Pause is shown only when the caller reports playing and the service holds this playlist; in
     * every other case play is shown. A service busy with another playlist therefore leaves this
     * screen showing play.
     */
    void updatePlayPauseButtons(boolean isPlaying) {
        boolean actuallyPlaying = isPlaying && this.isPlayingPlaylist();
        if(this.playButton == null) {
            this.playButton = ((ImageButton)this.findViewById(R.id.play));
        }

        if(this.playButton != null) {
            if(actuallyPlaying) {
                this.playButton.setVisibility(View.GONE);
            } else {
                this.playButton.setVisibility(View.VISIBLE);
            }
        }

        if(this.pauseButton == null) {
            this.pauseButton = ((ImageButton)this.findViewById(R.id.pause));
        }

        if(this.pauseButton != null) {
            if(actuallyPlaying) {
                this.pauseButton.setVisibility(View.VISIBLE);
            } else {
                this.pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the adapter on first use and otherwise swaps in the current playlist, then restores
     * the scroll position saved by savePosition. On a fresh start with a service and a playlist
     * present, track 0 plays if the service is idle, or if it is stopped on another playlist.
     * firstLoad is cleared only after that check, so it waits until a service is present.
     */
    void setupListAdapter(ListView listView) {
        if(listView != null) {
            if(this.getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_audio154568);
                this.setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
                if(adapter != null) {
                    adapter.setPlaylist(this.playlist);
                }
            }

            SharedPreferences prefs = this.getPreferences(MODE_PRIVATE);
            if(prefs != null) {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                this.getListView().setSelectionFromTop(listIndex, listTop);
            }

            if(this.firstLoad && this.playlist != null && this.audioService != null) {
                boolean isPlayingThisPlaylist = this.playlist.isSameAs(this.audioService.getPlaylist());
                if(this.audioService.isIdle() || this.audioService.isStopped() && !isPlayingThisPlaylist) {
                    this.playTrack(0);
                }

                this.firstLoad = false;
            }
        }
    }
}
