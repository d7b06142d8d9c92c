/*
 * Activity that lists a fixed set of tracks, taken from resource arrays, and controls the audio
 * service through play, pause, stop, previous and next intents. It also offers shuffle, repeat, a
 * seek bar and a context menu for each track. onCreate either asks Audio154543_PlaylistManager to
 * load or expand the playlist, whose results return through PlaylistManagerReceiver, or builds the
 * playlist directly. onStart binds the player and cache services and registers four receivers;
 * onStop saves the playlist, unbinds and unregisters. Receivers and helpers share state through
 * package-private fields and static helpers, and shuffle and repeat persist in shared preferences.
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

public class Audio154543 extends SherlockListActivity implements
		View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog(). onCreateDialog builds each dialog once, and
	 * onPrepareDialog fills it in every time it is shown.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_TRACK_INFO_ID = 2;
	static final int DIALOG_GET_TRACK_INFO_PROGRESS_ID = 3;

	/**
	 * A value of -1 means the theme has not been read yet. onCreate asks ActionBarHelper for it
	 * only in that case.
	 */
	int themeId = -1;
	private PlayerType playbackType = PlayerType.STREAM;
	/**
	 * One Toast that showToast creates on first use and then reuses, changing its text instead of
	 * making a new Toast for each message.
	 */
	private Toast toast = null;

	/**
	 * Together with bindRequested, this keeps onStart() and playTrackAt() from binding twice.
	 * onStop() unbinds and clears both once a bind has been requested.
	 */
	boolean serviceConnected = false;
	private boolean bindRequested = false;
	
	/**
	 * Feature switches, all on. ringtoneEnabled, notificationSoundEnabled, alarmSoundEnabled and
	 * shareEnabled decide which items onCreateContextMenu adds and whether onContextItemSelected
	 * acts on them. shareMenuEnabled decides whether the action bar keeps its share item.
	 */
	private boolean ringtoneEnabled = true;
	private boolean notificationSoundEnabled = true;
	private boolean alarmSoundEnabled = true;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = true;
	boolean autoPlay = false;

	/**
	 * Cleared through clearCacheStore().
	 */
	CacheStore cacheStore;
    /**
     * The activity's playlist. It is compared with the service's playlist through isSameAs, and
     * PlaylistManagerReceiver replaces it when a saved or expanded playlist arrives.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
	
	/**
	 * Created with the activity, so it posts to the main thread that constructs the activity.
	 * Track info results, fallbacks and errors are posted through it.
	 */
	private final Handler handler = new Handler();
	
	private int displayRotation = -1;

	/**
	 * Each receiver is created and registered in onStart, then unregistered and set to null in
	 * onStop, so a null field means that receiver is not registered.
	 */
	private Audio154543$AudioServiceReceiver audioServiceReceiver;
	private Audio154543$SetRingtoneReceiver setRingtoneReceiver;
    private Audio154543$PlaylistManagerReceiver playlistManagerReceiver;
    private Audio154543$AudioCacheServiceReceiver audioCacheServiceReceiver;
    /** Set while a bind to the cache service is in flight or made; onStop() clears it. */
    private boolean cacheBindRequested;

	// Listen for player/cache connection.
	private ServiceConnection playerConnection = new PlayerServiceConnection(this);
	private ServiceConnection cacheConnection = new CacheServiceConnection(this);
	
	/**
	 * Started by resetLoading when playback pauses and stopped by finishLoading. It wraps a
	 * BlinkRunnable built for this activity.
	 */
	ProgressController loadingIndicator = new ProgressController(new BlinkRunnable(this));
	 
	/**
	 * Static, so every instance shares one policy. onCreate asks it whether the home button should
	 * act as up.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();

	private static boolean defaultEnabled = true;

    /**
     * Builds the share text for an item. It starts with the title, followed in parentheses by
     * whichever of album, artist and genre are non-empty, joined by ", ". The URI follows when the
     * item asks for it, and an item without a title uses its URI alone. Example: title "Song",
     * album "Best", no artist and genre "Folk" give "Song (Best, Folk)". The result always passes
     * through the listening_to string, even for a null item with empty text.
     */
    private String describeItem(AudioItem item) {
        String text = "";

        if (item != null) {
            text = item.getTitle();
            if (text != null && text.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String genre = item.getGenre();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasGenre = genre != null && genre.length() > 0;
                if (hasAlbum || hasArtist || hasGenre) {
                    text += " (";
                    if (hasAlbum) {
                        text += album;
                        if (hasArtist) {
                            text += ", " + artist;
                        }
                        if (hasGenre) {
                            text += ", " + genre;
                        }
                    } else if (hasArtist) {
                        text += artist;
                        if (hasGenre) {
                            text += ", " + genre;
                        }
                    } else if (hasGenre) {
                        text += genre;
                    }
                    text += ")";
                }

                if (item.shouldShareUri()) {
                    if (text.length() > 0) {
                        text += " ";
                    }
                    text += item.getUri();
                }
            } else {
                String url = item.getUri();
                if (url != null && url.length() > 0) {
                    text = item.getUri();
                } else {
                    text = "";
                }
            }
        }

        return getString(R.string.listening_to, text);
    }

    /**
     * Checks, in order, that external storage is mounted, that a playlist exists and holds an item
     * at the position, and that the item is not a live stream. For a ringtone it also checks that
     * the device has telephony. The first failed check shows a long toast and stops. When every
     * check passes, SetRingtoneService receives the item, the playlist folder and the type.
     */
    private void setAsRingtone(int position, int type) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
	            AudioItem item = null;
	            if (playlist.isValidIndex(position)) {
	            	item = playlist.getItem(position);
	            }
		        if (item != null) {
					if (!item.getSource().isLiveStream()) {
	                    // Notification and alarm sounds are allowed without telephony; only the
	                    // ringtone type is refused.
	                    if (!hasTelephony() && type == RingtoneManager.TYPE_RINGTONE) {
							String s = getString(R.string.unable_to_set_ringtone_on_wifi);
							Toast.makeText(this, s, Toast.LENGTH_LONG).show();
						} else {
	                        // The service sets the sound in the background.
	                        Intent intent = new Intent(this, SetRingtoneService.class);
	                        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_ITEM", item);
	                        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
	                        intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_TYPE", type);
	                        startService(intent);
						}
					} else {
						String s = getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type));
						Toast.makeText(this, s, Toast.LENGTH_LONG).show();
					}
                } else {
                    String s = getString(R.string.error_could_not_get_selected_item);
                    Toast.makeText(this, s, Toast.LENGTH_LONG).show();
                }
            } else {
                String s = getString(R.string.error_no_playlist);
                Toast.makeText(this, s, Toast.LENGTH_LONG).show();
            }
        } else {
            String s = getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type));
            Toast.makeText(this, s, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load the saved playlist file, passing maxAgeMillisecs
     * on as the oldest acceptable age. The result is handled by PlaylistManagerReceiver as
     * PLAYLIST_LOADED or PLAYLIST_NOT_LOADED.
     */
    private void loadPlaylist(long maxAgeMillisecs) {
        Intent startIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.action.LOAD", null, this, Audio154543_PlaylistManager.class);
        startIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154543_playlist.json");
        startIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillisecs);
        startService(startIntent);
    }

    /**
     * Creates the adapter the first time. After that it only points the existing adapter at the
     * current playlist and restores the scroll position that saveListPosition stored. A null list
     * view skips everything, including the first-load autoplay.
     */
    private void refreshListAdapter(ListView list) {
        if (list != null) {
            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_audio154543));
            } else {
                // The cast assumes the adapter is the PlaylistAdapter set in the branch above.
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // Set the list selection from the shared preferences, if we can find
            // where the user left the activity.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // listIndex is the first visible row and listTop its pixel offset. Both are 0 when
            // nothing was saved, so the list opens at the top.
            if (prefs != null) {
                int postion = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                ListView listView = getListView();
                listView.setSelectionFromTop(postion, top);
            }

            // On a fresh start the first track plays once, if the service is idle, or stopped on a
            // different playlist. firstLoad is cleared only when both the playlist and the service
            // exist. A refresh before the service connects therefore leaves the autoplay pending
            // for a later refresh.
            if (firstLoad && playlist != null && audioService != null) {
                boolean isPlaylist = playlist.isSameAs(audioService.getPlaylist());
                if (audioService.isIdle()
                        || (audioService.isStopped() && !isPlaylist)) {
					playTrackAt(0);
                }

                firstLoad = false;
            }
        }
    }

    /**
     * Package-level entry that PlaylistManagerReceiver uses to rebuild the list.
     */
    static void refreshList(Audio154543 audio, ListView list) {
        audio.refreshListAdapter(list);
    }

    /**
     * Track info dialog state: the running task, the item being fetched, the dialog's scroll
     * offset and the texts it shows. Everything except the task is saved in onSaveInstanceState
     * and read back in onCreate, so the dialog survives recreation.
     */
    TrackInfoTask trackInfoTask;
    AudioItem gettingTrackInfoItem;
    int trackInfoScrollY;
	String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
	String trackInfoYear;
    String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * True while the track info dialog is up. It is saved and restored with the rest of the track
	 * info state and gates the filling in onPrepareDialog.
	 */
	boolean showingTrackInfo;
	/**
	 * When a live stream's URI equals this value, onPrepareDialog skips the metadata fetch and
	 * shows empty info. volatile makes a write from one thread visible to reads on another.
	 */
	volatile String lastBadHtml;
    /**
     * Whether the playlist manager can expand the tracks. onStop saves the playlist and onRestart
     * reloads it only when this is set.
     */
    private boolean playlistExpandable;
    /**
     * True only for an activity created without saved state. refreshListAdapter clears it after
     * its one autoplay check.
     */
    boolean firstLoad;
	private boolean configChanging; // Are we recreating the activity because of a configuration change?

    /**
     * The ListView state from onRestoreInstanceState, kept until onResume applies it and clears
     * it.
     */
    private Parcelable listState;

    /**
     * The action bar refresh item, or null before the menu exists or when the menu has none. A
     * spinner requested while it is null sets startProgressWhenReady, and onCreateOptionsMenu
     * shows the spinner once the item exists.
     */
    private MenuItem refreshMenuItem;
    private boolean startProgressWhenReady;
	private boolean needRefreshAction;

	/**
	 * Added to list positions to get playlist indices. Context menu items store the raw list
	 * position as their id, and the offset is added once when an item is chosen.
	 */
	private int listOffset;

	/**
	 * Cancelled and set to null in onStop.
	 */
	CacheStatusTask cacheStatusTask;

	/**
	 * Stores the first visible row and its top pixel offset, which refreshListAdapter restores,
	 * plus the playlist's player state and current index. commit() writes synchronously, so the
	 * values are stored before this method returns.
	 */
	private void saveListPosition() {
        int postion = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        // With no row laid out, the offset is 0.
        int top = view == null ? 0 : view.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", postion);
                editor.putInt("listTop", top);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());

                    // Save the current track too.
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
				}

                editor.commit();
            }
		}
	}

    /**
     * Any order other than SHUFFLE shows the off icon.
     */
    private void updateShuffleIcon(PlayOrder order) {
        ImageView shuffleIcon = (ImageView) findViewById(R.id.indicator_shuffle);
        if (shuffleIcon != null) {
            switch (order) {
                case SEQUENTIAL: {
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }
                case SHUFFLE: {
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_on));
                    break;
                }
                default: {
                    shuffleIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_shuffle_off));
                    break;
                }

            }
        }
    }

    /**
     * Applies the order to the activity's playlist and to the service's, shuffling each one for
     * SHUFFLE. It then updates the icon and stores the order under PLAYLIST_MODE, where
     * getPlaylistMode reads it. A toast appears only for a non-empty message; the menu callers
     * pass null.
     */
    private void setPlaylistMode(PlayOrder order, String toast) {
        if (playlist != null) {
            playlist.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                playlist.shuffle();
            }
        }

        Playlist pl = null;
        if (audioService != null) {
            pl = audioService.getPlaylist();
        }
        if (pl != null) {
            pl.setPlayOrder(order);
            if (order == PlayOrder.SHUFFLE) {
                boolean create = true;
                // The service's playlist is left as is when hasSameOrder matches it with the
                // activity's freshly shuffled playlist. With no activity playlist it is always
                // shuffled.
                if (playlist != null && pl.hasSameOrder(playlist)) {
                    create = false;
                }
                if (create) {
                    pl.shuffle();
                }
            }
        }

        updateShuffleIcon(order);

        // Save for the next time we open the playlist.
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("PLAYLIST_MODE", order.name());
                editor.commit();
            }
		}

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private void updateRepeatIcon(RepeatMode repeat) {
        ImageView repeatIcon = (ImageView) findViewById(R.id.indicator_repeat);

        if (repeatIcon != null) {
            switch (repeat) {
                case OFF: {
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
                case ONE_TRACK: {
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_one));
                    break;
                }
                case ALL_TRACKS: {
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_all));
                    break;
                }
                default: {
                    repeatIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_indicator_repeat_off));
                    break;
                }
            }
        }
    }

    /**
     * Sets the mode on the service and on the activity's playlist, each only if present. It then
     * updates the icon, stores the mode under REPEAT_MODE for getRepeatMode, and shows the toast
     * if one is given.
     */
    private void setRepeatMode(RepeatMode repeat, String toast) {
        if (audioService != null) {
            audioService.setRepeatMode(repeat);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeat);
        }

        updateRepeatIcon(repeat);

        // Save for the next time we open the playlist.
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeat.name());
                editor.commit();
            }
		}

        if (toast != null && toast.length() > 0) {
            showToast(toast);
        }
    }

    private ImageButton playButton;
    private ImageButton pauseButton;

    /**
     * The pause button shows only when isPlaying is true and the service holds this playlist;
     * every other case shows the play button. Both buttons are looked up once and cached.
     */
    private void updatePlayPauseButtons(boolean isPlaying) {
        boolean hideActions = false;
        if (isPlaying && isPlayingThisPlaylist()) {
            hideActions = true;
        }

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            if (hideActions) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            if (hideActions) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    static void updatePlayPause(Audio154543 audio, boolean isPlaying) {
        audio.updatePlayPauseButtons(isPlaying);
    }

    /**
     * True only when the cache service is connected, the URI is non-empty and a file exists at the
     * path the cache service gives for that URI.
     */
    static boolean isCached(Audio154543 audio, String uri) {
        return audio.audioCacheService != null && uri != null && uri.length() > 0
                && new File(audio.audioCacheService.getPath(uri)).exists();
    }

    /**
     * True for a non-null string that differs from lastBadHtml. A null string never counts as
     * different.
     */
    private boolean isDifferentFromLastHtml(String s) {
        return s != null && !s.equals(lastBadHtml);
    }

    /**
     * Makes position the playlist's current index, hands the playlist to the service with autoplay
     * off, and starts the service's play action with that index. The item comes from the list
     * adapter, so the adapter must already be set. When audioService is null, only the current
     * index changes.
     */
    private void playTrackAt(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}

        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if (item != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setAutoPlay(false);
				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	            startIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TRACK_INDEX", position);
	            startService(startIntent);

                // Dropping the cached title view makes the next updateSeekBar look it up again and
                // copy the service's now-playing text into it.
                trackTitleView = null;
	            // The play intent also serves as the bind intent when no connection exists yet.
	            // Setting bindRequested lets onStop unbind it.
	            if (!serviceConnected) {
	                bindRequested = true;
	                bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
	            } else {
	                updateSeekBar();
				}
			}
        }
	}

    /**
     * Static entry that lets helper classes start the list from its first track.
     */
    static void playFirstTrack(Audio154543 audio) {
        audio.playTrackAt(0);
    }

	/**
	 * Hands a newly loaded playlist to the player service while keeping its current track. The
	 * service's current playlist (servicePlaylist) is compared with the activity's old one. If
	 * servicePlaylist is neither that playlist nor the same playlist as pl, nothing is changed and
	 * the service keeps servicePlaylist.
	 */
	static void attachPlaylist(Audio154543 act, Playlist pl) {
		// Nothing changes without a service or a new playlist.
		if (act.audioService != null && pl != null) {
            Playlist servicePlaylist = act.audioService.getPlaylist();
        	if (servicePlaylist != null) {
                Playlist.prepare();
                // Carry the service's current track over to the new copy of its playlist.
                if (!servicePlaylist.equals(act.playlist)) {
					if (!servicePlaylist.isSameAs(pl)) {
	                    return;
					}

                    // We just get the index to the current track.
					int current = servicePlaylist.getCurrentIndex();
					// The service's index is kept only if the item at it is the one the service is
					// playing. Otherwise that item is searched for in the new playlist, first by
					// identity and then by URI. Example: the playing item was at index 3 and sits
					// at index 5 in pl, so the result is 5. If it is not found, current stays -1
					// and pl keeps its own current index.
					if (current == -1 || !AudioItem.isSameItem(servicePlaylist.getItem(current), act.audioService.getCurrentItem())) {
						// The direct index is not the same so we try to find
	                    // the item first.
						AudioItem item = act.audioService.getCurrentItem();
						current = -1;
						if (item != null) {
	                        current = pl.indexOf(item);
							if (current == -1) {
								current = pl.indexOfUri(item.getUri());
							}
						}
					}

                    if (pl.isValidIndex(current)) {
                        pl.setCurrentIndex(current);
                    }
				}

                // The service's playback state is copied whenever the service already had a
                // playlist, including when that playlist was the activity's old one.
                pl.setPlayerState(act.audioService.getState());
            }

            // Also reached when the service had no playlist. The early return above is the only
            // path that leaves the service's playlist unchanged.
            act.audioService.setPlaylist(pl);
			act.audioService.syncPlaylist();
		}
	}

	/**
	 * A null or empty message shows nothing.
	 */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {

			// Make only one if we have to.
			if (toast == null) {
	            toast = Toast.makeText(Audio154543.this, "", Toast.LENGTH_SHORT);
			}

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names. Any other value throws
	 * IllegalArgumentException, so callers pass only those constants.
	 */
	private String getRingtoneTypeName(int type) {
        String typeName;
		switch (type) {
	        case RingtoneManager.TYPE_RINGTONE: {
				typeName = getString(R.string.ringtone);
				break;
			}

	        case RingtoneManager.TYPE_NOTIFICATION: {
	            typeName = getString(R.string.notification_sound);
	            break;
			}

	        case RingtoneManager.TYPE_ALARM: {
	            typeName = getString(R.string.alarm_sound);
	            break;
	        }

	        default: throw new IllegalArgumentException("Invalid type: " + type);
		}

		return typeName;
	}
	
    /**
     * Found lazily by setCurrentTimeText. finishLoading stops the indicator only once this view
     * has been found.
     */
    TextView timeCurrentView;
    /** Whether the blinking current time shows on BlinkRunnable's next run. */
    boolean showBlink;
    private TextView timeTotalView;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    
	private void setTotalTimeText(String time) {
        if (timeTotalView == null) {
            timeTotalView = (TextView) findViewById(R.id.time_total);
        }
        if (timeTotalView != null) {
            timeTotalView.setText(time);
        }
	}

	static String formatTime(int time) {
		return TimeFormat.format(time);
	}

	/**
	 * Package-level so the receivers can set the time. The view is found on first use and then
	 * cached.
	 */
	final void setCurrentTimeText(String time) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(time);
        }
	}

    /**
     * Static setters that assign a field and return the value they assigned, so helper classes can
     * use them inside an expression.
     */
    static int resetTrackInfoScroll(Audio154543 audio) {
        audio.trackInfoScrollY = 0;
        return 0;
    }

    static AudioItem clearTrackInfoItem(Audio154543 audio) {
        audio.gettingTrackInfoItem = null;
        return null;
    }

    /**
     * Builds an empty playlist with the fixed name, the stored modes and this class as owner, and
     * makes it the playlist manager's current playlist. It then asks the service to fill the
     * playlist from the four resource arrays and save it to the playlist file. The refresh spinner
     * stays up until PlaylistManagerReceiver hides it on the expanded or expansion-error
     * broadcast, or until onStop.
     */
    final void expandPlaylist() {
        Intent intent;
        intent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.action.EXPAND", null, getApplicationContext(), Audio154543_PlaylistManager.class);

        Playlist pl = new PlaylistBuilder(this)
							.setName("Audio154543/playlist_623324_598190_154543")
                            .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                            .setPlayOrder(getPlaylistMode())
                            .setRepeatMode(getRepeatMode())
							.setOwnerClass(getClass().getName())
                            .build();
        if (pl != null) {
            Audio154543_PlaylistManager.setCurrentPlaylist(pl);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", R.array.Audio154543_track_files);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", R.array.Audio154543_track_titles);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Audio154543_track_descriptions);
			intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Audio154543_track_types);

            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154543_playlist.json");
            intent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

            startService(intent);

            showRefreshProgress();
        } else {
            Toast.makeText(Audio154543.this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            
            // Try to at least show a stale playlist.
            refreshListAdapter(getListView());
        }
    }

    /**
     * The last text passed to setTrackTitle. The receivers compare it with the no_track string,
     * and it is saved so that onCreate can restore the title.
     */
    String statusText;

    /**
     * The text is recorded even when the title view cannot be found, so statusText always holds
     * the latest title requested.
     */
    final void setTrackTitle(String s) {
		statusText = s;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(s);
        }
	}

	private View trackInfoView;
	
    /**
     * The fetch has finished, so the task and the pending item are dropped. ShowTrackRunnable is
     * then posted to run later on the handler's thread.
     */
    private void showTrackInfo(AudioItem item, LoadedTrack track) {
        trackInfoTask = null;
        gettingTrackInfoItem = null;
        if (handler != null) {
            handler.post(new ShowTrackRunnable(this, item, track));
        }
    }

    /**
     * Entry point for the track info callbacks.
     */
    static void postTrackInfo(Audio154543 audio, AudioItem item, LoadedTrack track) {
        audio.showTrackInfo(item, track);
    }

    /**
     * Fills the dialog texts from the fetched track. Example: item "Radio" with song title "Tune"
     * gives "Radio", two line separators, then "Tune". The Shoutcast text says online for any
     * non-zero status, then lists the listener counts and the bitrate. Artist, album and year are
     * always emptied, so onPrepareDialog hides their rows. The item must be non-null.
     */
    static void fillTrackInfo(Audio154543 audio, AudioItem item, LoadedTrack track) {
        // Compared by reference, so only the very object that LoadedTrack.empty() returns counts
        // as no data.
        if (track != null && track != LoadedTrack.empty()) {
            String lineSeparator = System.getProperty("line.separator");

            // Show the track's title and the stream's song title.
            if (track.getSongTitle().length() > 0) {
                audio.trackInfoTitle = item.getTitle() + lineSeparator + lineSeparator + track.getSongTitle();
            } else {
                audio.trackInfoTitle = item.getTitle();
            }

            // Show the Shoutcast status and listener figures.
            audio.trackInfoShoutcast = (track.getStatus() != 0
                    ? audio.getString(R.string.metadata_status_online)
                    : audio.getString(R.string.metadata_status_offline)) + lineSeparator
                    + audio.getString(R.string.metadata_current_listeners, track.getCurrentListeners(), track.getUniqueListeners()) + lineSeparator
                    + audio.getString(R.string.metadata_peak_listeners, track.getPeakListeners()) + lineSeparator
                    + audio.getString(R.string.metadata_max_listeners, track.getMaxListeners()) + lineSeparator
                    + audio.getString(R.string.metadata_bitrate, track.getBitrate());
        } else {
            audio.trackInfoTitle = item.getTitle();
            audio.trackInfoShoutcast = "";
        }

        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoDescription = item.getDescription();
    }
    
    /** 
	 * Run every second while the playlist is playing, so our progress
	 * bar updates smoothly.
	 */
	Runnable progressUpdater = new ProgressUpdater(this);

	/**
	 * Found again by every updateSeekBar call and cleared in onStop, so the receivers may find it
	 * null.
	 */
	SeekBar seekBar;
	
	/**
	 * When this playlist is being played, enable the player controls.
	 * Otherwise disable them, but leave them shown.
	 */
	final void updateSeekBar() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null) {
            if (audioService == null || !isPlayingThisPlaylist()) {
				seekBar.setEnabled(false);
			} else {
				seekBar.setEnabled(true);

                if (audioService.hasTrack()) {

					// The bar's range is the track duration, so progress can be set straight from
					// getPosition().
					seekBar.setMax(audioService.getDuration());

                    // A null title view means playTrackAt or onStop dropped it, so the service's
                    // title is copied in again.
                    if (trackTitleView == null) {
                        setTrackTitle(audioService.getNowPlayingText());
					}

                    int position = audioService.getPosition();
                    // A value of -1 from getPosition or getDuration means unknown, and both show
                    // as 0:00.
                    if (position != -1) {
                        seekBar.setProgress(position);
                        setCurrentTimeText(TimeFormat.format(position));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTimeText("0:00");
                    }

                    int duration = audioService.getDuration();
                    if (duration != -1) {
                        setTotalTimeText(TimeFormat.format(duration));
                    } else {
                        setTotalTimeText("0:00");
                    }

                    // Start updating the progress.
                    if (audioService.isPlaying()) {
                        // Posted only while the service is playing, with the first update 1000 ms
                        // ahead, so a paused track's bar stays still.
                        seekBar.postDelayed(progressUpdater, 1000);
					}
				} else {
                    seekBar.setProgress(0);
                }

                // A new SeekListener is attached on each call and replaces the previous one.
                seekBar.setOnSeekBarChangeListener(new SeekListener(this));

                updatePlayPauseButtons(audioService.isPlaying());
            }
		}
	}
	
    /**
     * Makes this playlist the manager's current one before starting the service, because the save
     * intent carries only the file name.
     */
    final void savePlaylist() {
        Intent saveIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.action.SAVE", null, this, Audio154543_PlaylistManager.class);
        saveIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", "Audio154543_playlist.json");
        Audio154543_PlaylistManager.setCurrentPlaylist(playlist);
        startService(saveIntent);
    }

    /**
     * Starts the indicator; the Paused state broadcast and a paused service after a playlist load
     * call this.
     */
    static void resetLoading(Audio154543 audio) {
        if (audio.loadingIndicator != null) {
            audio.loadingIndicator.start();
        }
    }

    static void resetSeekBar(Audio154543 audio) {

        if (audio.seekBar == null) {
            audio.seekBar = (SeekBar) audio.findViewById(R.id.seekbar);
        }
        if (audio.seekBar != null) {
            audio.seekBar.setProgress(0);
        }

        audio.setCurrentTimeText("0:00");
    }

    /**
     * Both steps are skipped until timeCurrentView has been found, so the indicator keeps running
     * if the time text was never set.
     */
    static void finishLoading(Audio154543 audio) {
        if (audio.loadingIndicator != null && audio.timeCurrentView != null) {
            audio.loadingIndicator.stop();
            audio.timeCurrentView.setVisibility(View.VISIBLE);
        }
    }

    static TrackInfoTask resetTrackInfoTask(Audio154543 audio) {
        audio.trackInfoTask = null;
        return null;
    }

    /**
     * Sets both icons from the modes stored in preferences.
     */
    static void refreshIcons(Audio154543 audio) {
        audio.updateShuffleIcon(audio.getPlaylistMode());
        audio.updateRepeatIcon(audio.getRepeatMode());
    }

    /**
     * The stored preference wins and defaults to OFF when unset. Enum.valueOf throws if the stored
     * text is not a RepeatMode name. The playlist, then the service, then OFF are consulted only
     * when no preferences object is returned.
     */
    final RepeatMode getRepeatMode() {
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        RepeatMode mode = null;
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

    static boolean clearFirstLoad(Audio154543 audio) {
        audio.firstLoad = false;
        return false;
    }

    static CacheStore clearCacheStore(Audio154543 audio) {
        audio.cacheStore = null;
        return null;
    }

    /**
     * The same lookup as getRepeatMode, applied to the play order, with SEQUENTIAL as the default.
     */
    final PlayOrder getPlaylistMode() {
        SharedPreferences prefs = getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.AudioActivity", MODE_PRIVATE);
        PlayOrder order = null;
        if (prefs != null) {
            order = PlayOrder.valueOf(prefs.getString("PLAYLIST_MODE", PlayOrder.SEQUENTIAL.name()));
        }

        if (order == null) {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = PlayOrder.SEQUENTIAL;
            }
        }

        return order;
    }
    
    /**
     * Cleared together with cacheBindRequested in onStop.
     */
    boolean cacheBound;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The ad manager is told before the superclass handles back, which by default finishes the
        // activity.
        AdManager.onBackPressed(this);
        super.onBackPressed();
    }

	/**
	 * The share text prefers the service's now-playing title, unless it is the no_track text, plus
	 * the item's URI when the item allows it. With no track, it describes the playlist's current
	 * item. If the text is still empty, it names the app. The service branch runs whenever the
	 * service has a track, even one from another playlist.
	 */
	private Intent createShareIntent() {
        String shareText = "";
		if (audioService != null && audioService.hasTrack()) {
            String title = audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to, title);
			}
            AudioItem item = audioService.getCurrentItem();
			if (item != null) {
                if (item.shouldShareUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else if (playlist != null) {
			if (playlist.getCurrentIndex() != -1) {
                shareText = describeItem(playlist.getCurrentItem());
			}
		}
		if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
		}

        Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/**
	 * Also cancels a deferred request, so a later onCreateOptionsMenu does not show the spinner.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		} 
		startProgressWhenReady = false;
	}

	/**
	 * Until the menu item exists, only the flag is set, and onCreateOptionsMenu shows the spinner
	 * later.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			startProgressWhenReady = false;
		} else {
			startProgressWhenReady = true;
		}
	}

	/**
	 * Gate for most player UI updates: true only when the service and the playlist both exist and
	 * the activity's playlist isSameAs the service's.
	 */
	final boolean isPlayingThisPlaylist() {
        return audioService != null && playlist != null && playlist.isSameAs(audioService.getPlaylist());
	}

	/**
	 * A missing TelephonyManager counts as telephony being present. Only PHONE_TYPE_NONE reports
	 * no telephony.
	 */
	private boolean hasTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
	}

    /**
     * Routes control clicks by view id. Play hands the playlist to the service and plays its
     * current index, or 0 when there is no playlist. Pause and stop send their actions only when a
     * service exists.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();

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
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // When the service is on another playlist, previous and next only move this
                // playlist's cursor and redraw the list; nothing plays.
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.previous();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio154543.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                if (isPlayingThisPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(Audio154543.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // The stored order decides which way the toggle goes, not the playlist's own
                // order.
                if (getPlaylistMode() == PlayOrder.SEQUENTIAL) {
                    setPlaylistMode(PlayOrder.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(PlayOrder.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                RepeatMode repeat = getRepeatMode();
                // Repeat cycles from OFF to one track, to all tracks, then back to OFF.
                switch (repeat) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }
                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }
                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }
                }
            }
        }
    }

    /**
     * Handles context menu choices. The group id picks the action, and the item id plus listOffset
     * gives the playlist position. onCreateContextMenu adds groups 1, 2, 3, 4 and 6, and groups 11
     * to 19 are handled here as well. An item id of -1 goes straight to the superclass.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        int itemId = item.getItemId();
        if (itemId != -1) {
            handled = true;
            // The item id holds the list position the menu was opened for.
            int position = listOffset + itemId;
            switch (item.getGroupId()) {
                case 1: { // Ringtone.
                    if (ringtoneEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                }

                case 2: { // Notification sound.
                    if (notificationSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                }

                case 3: { // Alarm sound.
                    if (alarmSoundEnabled) {
                        setAsRingtone(position, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                }

                case 4: { // Share.
                    if (shareEnabled) {
                        Intent intent = null;
                        if (playlist != null) {
                            AudioItem audioItem = playlist.getItem(position);
                            if (audioItem != null) {
                                String description = describeItem(audioItem);
                                if (description.length() == 0) {
                                    description = getString(R.string.listening_to, ActionBarHelper.getAppName(this, themeId));
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, description);
                            } else {
                                Toast.makeText(Audio154543.this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(Audio154543.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }

                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                }

                case 6: { // Track info.
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            // The item is stored first, because onPrepareDialog for the progress
                            // dialog reads it and starts the fetch.
                            gettingTrackInfoItem = audioItem;
                            showDialog(DIALOG_GET_TRACK_INFO_PROGRESS_ID);
                        }
                    }
                    break;
                }

                case 11: { // Download to the cache and play.
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
					}
                    // Live streams and items not marked cacheable are not downloaded. A connected
                    // cache service is called directly. Otherwise the download is sent as a
                    // service intent, whose AUTOPLAY extra is true here and false in group 12.
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {
						if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, true);
						} else {
							Intent cacheIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                        cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
                            cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", true);
							startService(cacheIntent);
                        }
					}
                    break;
                }

                case 12: { // Download to the cache only.
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
					}
                    if (audioItem != null && audioItem.isCacheable() && !audioItem.getSource().isLiveStream()) {

						if (audioCacheService != null) {
                            audioCacheService.download(audioItem.getUri(), false, false);
						} else {
                            Intent cacheIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                        cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
                            cacheIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", false);
							startService(cacheIntent);
                        }
					}

                    break;
                }

                case 13: {
                    // Cancelling needs a connected cache service; without one, this choice does
                    // nothing.
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }
                    break;
                }

                // Groups 14 and 15 both play the track at the position through playTrackAt.
                case 14: { // Play.
                    playTrackAt(position);
                    break;
                }

                case 15: { // Play a stream.
                    playTrackAt(position);
                    break;
                }

                case 16: { // Pause.
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the service's current track in this same
                        // playlist; any other row is ignored.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }

                case 17: { // Stop.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                        }
                    }
                    break;
                }

                case 18: { // Reset the position.
                    if (audioService != null && playlist != null) {
                        boolean changed = false;
                        // For the service's current track, the player also seeks to 0. For any
                        // other row, only the cache's saved progress is reset, and that happens
                        // only when the cache service is connected. The list is redrawn only when
                        // something changed.
                        if (playlist.isSameAs(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
                            audioService.syncPlaylist();
                            audioService.setAutoPlay(false);
                            audioService.seekTo(0);
                            changed = true;

                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                            }
                        } else {
                            if (audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getUri(position), 0);
                                changed = true;
                            }
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }

                case 19: { // Remove from the cache.
                    AudioItem audioItem = null;
                    if (playlist != null) {
                        audioItem = playlist.getItem(position);
                        if (audioItem != null) {
                            if (audioCacheService != null) {
                                audioCacheService.deleteCache(audioItem.getUri());
                            } else {
                                Intent deleteIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", audioItem.getUri());
                                startService(deleteIntent);
                            }
                        }
                    }
                    break;
                }

                default: {
                    handled = super.onContextItemSelected(item);
                    break;
                }
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Builds the views, restores the saved state and decides how the playlist is obtained.
		// Binding the services and registering the receivers wait for onStart.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

        // Inflate the music controls into their placeholder.
        ViewStub viewStub = (ViewStub) findViewById(R.id.music_controls);
        if (viewStub != null) {
            viewStub.setLayoutResource(R.layout.music_controls);
            viewStub.setInflatedId(View.NO_ID);
            // The stub is replaced by the controls layout, and the stub is hidden if inflation
            // returns nothing.
            View inflatedLayout = viewStub.inflate();
            if (inflatedLayout == null) {
                viewStub.setVisibility(View.GONE);
            } else {

                TextView text = (TextView) inflatedLayout.findViewById(R.id.track_title);
				if (text != null) {
					// If ColorParser throws IllegalArgumentException, the title keeps its layout
					// color.
					try {
						text.setTextColor(ColorParser.parseColor("#bebebe"));
					} catch (IllegalArgumentException iae) {
						// Keep the default color.
					}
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
        ImageButton prevButton = (ImageButton) findViewById(R.id.prev);
			if (prevButton != null) {
                prevButton.setOnClickListener(this);
			}
        ImageButton nexButton = (ImageButton) findViewById(R.id.next);

        if (nexButton != null) {
            nexButton.setOnClickListener(this);
        }

        View shuffleIndicator = findViewById(R.id.indicator_shuffle_box);
        if (shuffleIndicator != null) {
            shuffleIndicator.setOnClickListener(this);
        }

        View repeatIndicator = findViewById(R.id.indicator_repeat_box);
        if (repeatIndicator != null) {
            repeatIndicator.setOnClickListener(this);
		}

        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

		ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}

		// Find the ListView so its items get a context menu.
		ListView listView = getListView();
		// Long presses on rows open the menu that onCreateContextMenu builds.
		registerForContextMenu(listView);

        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null) {
            ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.audio154543_background_image);
        }
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
		}

        boolean trackInfoPending;

        if (savedInstanceState != null) {
            // The keys match those written in onSaveInstanceState.
            boolean wasShowingTrackInfo = showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            lastBadHtml = savedInstanceState.getString("LastBad7Html");
            gettingTrackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // Track info counts as pending if a fetch was running or the dialog was showing.
            trackInfoPending = gettingTrackInfoItem != null ? true : wasShowingTrackInfo;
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
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		} else {
            trackInfoPending = false;
        }

        // Only a fresh creation allows the first-load autoplay in refreshListAdapter.
        firstLoad = savedInstanceState == null;

        // With the manager idle, an expandable playlist is loaded from the saved file, while any
        // other playlist is built straight from the resource arrays and shown at once.
        if (!Audio154543_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Audio154543_track_types, R.array.Audio154543_track_files);
            if (playlistExpandable) {
                // We can expand the playlist.
                needRefreshAction = true;

                // While track info is involved any saved playlist will do;
                // otherwise it is reloaded once it is a day old.
                loadPlaylist(!showingTrackInfo && !trackInfoPending ? DateUtils.DAY_IN_MILLIS : 0L);
			} else {
                playlist = new PlaylistBuilder(this)
                                    .setName("Audio154543/playlist_623324_598190_154543")
                                    .setTracks(this, R.array.Audio154543_track_files, R.array.Audio154543_track_titles, R.array.Audio154543_track_descriptions, R.array.Audio154543_track_types)
                                    .setLoadMode(PlaylistLoadMode.AUTOMATIC)
                                    .setPlayOrder(getPlaylistMode())
                                    .setRepeatMode(getRepeatMode())
									.setOwnerClass(getClass().getName())
                                    .build();

                refreshListAdapter(listView);
			}
		} else {
            // While the manager is busy, the playlist is left to its broadcasts. A fresh activity
            // still needs the expandable flag, and an expansion in progress shows the spinner.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Audio154543_track_types, R.array.Audio154543_track_files);
                needRefreshAction = playlistExpandable;
            }

            if (Audio154543_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        AdManager.init(this, (LinearLayout) findViewById(R.id.contentLayout));

        ScreenHelper.setup(this);

        // The display rotation is recorded at creation.
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the menu for a long-pressed row. Each item's id is the raw list position, and its
     * group id selects the action in onContextItemSelected. An invalid position or a missing
     * playlist gives a menu with no items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = info.position + listOffset;

        // Group ids match the cases in onContextItemSelected().
        if (playlist != null) {
            if (playlist.isValidIndex(position)) {
                AudioItem selectedItem = playlist.getItem(position);

                if (selectedItem != null) {
                    menu.setHeaderTitle(selectedItem.getTitle());
                    menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
                } else {
                    menu.setHeaderTitle(R.string.audio_context_menu_title);
                }

                // The ringtone item also needs telephony, matching the check in setAsRingtone.
                if (ringtoneEnabled && hasTelephony()) {
                    menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
                }

                if (notificationSoundEnabled) {
                    menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
                }

                if (alarmSoundEnabled) {
                    menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
                }

                if (shareEnabled) {
                    menu.add(4, info.position, 0, R.string.audio_context_menu_share);
                }
			}
		}
	}

	/**
	 * Android calls this once per dialog id and calls onPrepareDialog before each showing, so this
	 * method only builds the dialogs and leaves filling them to onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int dialog) {
        Dialog d;
        switch (dialog) {
            case DIALOG_ABOUT_ID: {
                d = AboutDialogs.createAboutDialog(this);
                break;
            }

            case DIALOG_GET_TRACK_INFO_PROGRESS_ID: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                d = progressDialog;
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener(this));
                break;
            }

            case DIALOG_TRACK_INFO_ID:
                // The inflated view is kept so that onPrepareDialog can fill its fields.
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(this)
                                              .setTitle(R.string.track_info_dialog_title)
                                              .setView(trackInfoView)
                                              .setPositiveButton(android.R.string.ok, new DialogClickListener(this))
                                              .setOnCancelListener(new DialogCancelListener(this));

                d = builder.create();
                break;


            default:
                d = super.onCreateDialog(dialog);
                break;
        }
        return d;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.audio_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (shareActionProvider != null) {
                    // The share intent is built when the menu is created, so it describes the
                    // track playing at that moment.
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(createShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        menuInflater.inflate(R.menu.default_options_menu, menu);
        // The refresh item is kept only when the playlist can be expanded. A spinner requested
        // earlier is shown now that the item exists.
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
     * Cancels any running track info fetch and drops the service reference and the background
     * image.
     */
    @Override
    protected void onDestroy() {
        AdManager.onDestroy(this);

		super.onDestroy();

        if (trackInfoTask != null) {
            trackInfoTask.cancel(true);
            trackInfoTask = null;
        }
        gettingTrackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            // Both drawables are cleared, so the view no longer holds the loaded background image.
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
		}
    }

	@Override
	protected void onListItemClick(final ListView lv, final View view, final int position, final long id) {
        // The list position is shifted by listOffset to get the playlist index, and a negative
        // result plays nothing.
        int playlistPosition = listOffset + position;
        if (playlistPosition >= 0) {
            playTrackAt(playlistPosition);
        }

        super.onListItemClick(lv, view, position, id);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
                handled = true;
                break;

            case R.id.refresh:
                // The list position is saved first, so refreshListAdapter can restore it after the
                // expansion.
                saveListPosition();
                expandPlaylist();

                handled = true;
                break;

            case R.id.share: {
                Intent intent = createShareIntent();
                startActivity(intent);
                handled = true;
                break;
            }

            // The shuffle items leave handled false, so the same item is also offered to ActionBarHelper
            // and the superclass below.
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlayOrder.SHUFFLE, null);
                break;

            case R.id.shuffle_mode_off:
                setPlaylistMode(PlayOrder.SEQUENTIAL, null);
                break;

            // The repeat items count as handled only when a playlist exists. Otherwise they fall
            // through to ActionBarHelper and the superclass.
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track:
                // Always reports that there is no current track.
                Toast.makeText(Audio154543.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }

		// Items this activity does not know go to ActionBarHelper, then to the superclass.
		if (!handled) {
            handled = ActionBarHelper.handleOptionsItem(this, item);
		}

        if (!handled) {
            handled = super.onOptionsItemSelected(item);
		}

       return handled;
    }

	@Override
	protected void onPause() {
        AdManager.onPause(this);

        super.onPause();

        // Save the list position.
		saveListPosition();

        // Reset here; during a configuration change, onRetainNonConfigurationInstance runs after
        // onStop and sets it again.
        configChanging = false;
	}

	/**
	 * Fills in a dialog each time it is shown. For track info, title, artist, album, year,
	 * Shoutcast and description each show their heading, rule and text only when the text is
	 * non-empty, except that an empty title falls back to track_has_no_title. For the progress
	 * dialog, the fetch for gettingTrackInfoItem starts.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
            case DIALOG_TRACK_INFO_ID:
                // Fields are filled only while showingTrackInfo is set and the dialog view exists.
                if (showingTrackInfo && trackInfoView != null) {
                    TextView titleView = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleView.setText(trackInfoTitle);
                        } else {
                            String text = getString(R.string.track_has_no_title);
                            titleView.setText(text);
                        }
                    }

                    View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLineView = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeadingView != null) {
                            artistHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (artistLineView != null) {
                            artistLineView.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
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

                    View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
                    View albumLineView = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeadingView != null) {
                            albumHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (albumLineView != null) {
                            albumLineView.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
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

                    View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
                    View yearLineView = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeadingView != null) {
                            yearHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (yearLineView != null) {
                            yearLineView.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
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

                    View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeadingView != null) {
                            shoutcastHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLineView != null) {
                            shoutcastLineView.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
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

                    View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // Posted to the scroll view instead of run now, so it runs on a
                                // later pass after the new text is set.
                                scrollView.post(new ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeadingView != null) {
                            descriptionHeadingView.setVisibility(View.GONE);
                        }
                        if (descriptionLineView != null) {
                            descriptionLineView.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
                break;


            case DIALOG_GET_TRACK_INFO_PROGRESS_ID:
				// This runs each time the dialog is shown, including after recreation, so a saved
				// gettingTrackInfoItem restarts its fetch.
				final AudioItem item = gettingTrackInfoItem;
                if (item != null) {
                    if (!item.getSource().isLiveStream()) {
                        gettingTrackInfoItem = item;
                        TrackInfoCallback callback = new TrackInfoCallback(this, item);
                        // Assets are read through an AssetFileDescriptor by MetadataTask. Any
                        // other item that is not a live stream is fetched from its URI by
                        // StreamTask.
                        if (item.isAsset()) {
                            MetadataTask metadataTask = new MetadataTask(callback);
                            trackInfoTask = metadataTask;

                            try {
                                String filename = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : null;
                                // Example: folder "audio" and URI "a.mp3" open the asset
                                // "audio/a.mp3". An empty or null folder uses the URI as it is.
                                if (folder != null && !"".equals(folder)) {
									filename = folder + "/" + filename;
								}

								AssetFileDescriptor afd = getAssets().openFd(filename);

                                metadataTask.execute(afd);
                            } catch (IOException e) {
                                // If the asset cannot be opened, the fetch is abandoned and
                                // TrackInfoFallback is posted with the item.
                                e.printStackTrace();
                                trackInfoTask = null;
                                gettingTrackInfoItem = null;
                                if (handler != null) {
                                    handler.post(new TrackInfoFallback(this, item));
                                }
							}
						} else {
                            StreamTask streamTask = new StreamTask(callback);
                            trackInfoTask = streamTask;
                            streamTask.execute(item.getUri());
						}
					} else if (isDifferentFromLastHtml(item.getUri())) {
                        gettingTrackInfoItem = item;
                        MetadataTask2 metadataTask = new MetadataTask2(new TrackInfoListener(this, item));
                        trackInfoTask = metadataTask;
                        metadataTask.execute(item.getUri());
					} else {
						showTrackInfo(item, LoadedTrack.empty());
					}
                } else {
                    // Without an item there is nothing to fetch, so ShowTrackInfoError is posted.
                    if (handler != null) {
                        handler.post(new ShowTrackInfoError(this));
                    }
				}

                break;
        }
    }

	/**
	 * Before each display, ticks the submenu entries that match the stored shuffle and repeat
	 * modes.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem shuffleMenu = menu.findItem(R.id.shuffle_mode);
        if (shuffleMenu != null) {
            SubMenu submenu = shuffleMenu.getSubMenu();
            if (submenu != null) {
                MenuItem item = submenu.findItem(getPlaylistMode() == PlayOrder.SEQUENTIAL ? R.id.shuffle_mode_off : R.id.shuffle_mode_on);

                if (item != null) {
                    item.setChecked(true);
                }
            }
        }

        MenuItem repeatMenu = menu.findItem(R.id.repeat_mode);
        if (repeatMenu != null) {
            SubMenu subMenu = repeatMenu.getSubMenu();
            if (subMenu != null) {
                RepeatMode mode = getRepeatMode();

                int id;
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
                }


                MenuItem item = subMenu.findItem(id);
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

        // Only an expandable playlist is refreshed on return. An EXPANDED status triggers a new
        // expansion. A SAVED status triggers a reload with an age limit of 24 * 60 * 60 * 1000 =
        // 86,400,000 ms, which is one day.
        if (playlistExpandable) {
            AdManager.onRestart();
            PlaylistStatus playlistStatus = Audio154543_PlaylistManager.getStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                loadPlaylist(24 * 60 * 60 * 1000);
            }
		}
	}

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Kept until onResume, which applies it to the list and clears it.
        listState = savedInstanceState.getParcelable("listState");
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
        // Marks that the activity is being recreated for a configuration change.
        configChanging = true;
        return super.onRetainNonConfigurationInstance();
    }

	@Override
	public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // The list state is also kept in the field. The remaining keys mirror those that onCreate
        // reads back.
        listState = getListView().onSaveInstanceState();
        bundle.putParcelable("listState", listState);

        if (gettingTrackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", gettingTrackInfoItem);
		}

		bundle.putString("LastBad7Html", lastBadHtml);

		bundle.putBoolean("ShowingTrackInfo", showingTrackInfo);
        // The scroll offset is written only while the dialog shows and its scroll view exists.
        // Otherwise the key is absent and onCreate reads 0.
        if (showingTrackInfo && trackInfoView != null) {
            View sv = trackInfoView.findViewById(R.id.scrollview);
			if (sv != null) {
                trackInfoScrollY = sv.getScrollY();
                bundle.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}
        bundle.putString("TrackInfoTitle", trackInfoTitle);
        bundle.putString("TrackInfoAlbum", trackInfoAlbum);
        bundle.putString("TrackInfoArtist", trackInfoArtist);
        bundle.putString("TrackInfoYear", trackInfoYear);
        bundle.putString("TrackInfoShoutcast", trackInfoShoutcast);
        bundle.putString("TrackInfoDescription", trackInfoDescription);

        bundle.putBoolean("StartProgressWhenActionReady", startProgressWhenReady);

        bundle.putBoolean("NeedRefreshAction", needRefreshAction);

        bundle.putBoolean("PlaylistIsExpandable", playlistExpandable);

        bundle.putString("StatusText", statusText);
	}

	/**
	 * Binds the player and cache services at most once each, registers any receiver not already
	 * registered, and refreshes the seek bar.
	 */
	@Override
	protected void onStart() {
        super.onStart();
        AdManager.onStart(this);

        ActionBarHelper.refreshTheme(getSupportActionBar(), themeId);

        playbackType = PodcastPreferences.getPlayerType(this);

        // The bind happens at most once per start. onStop() unbinds and clears the flags, and a
        // bind still in flight is not repeated.
        if (!serviceConnected && !bindRequested) {
			bindRequested = true;
			Intent startIntent = new Intent("com.obtarel.top.chaabi_alger.chaabialger.audio.action.START", null, this, AudioService.class);

            startIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.PLAYER_TYPE", 0);
            bindService(startIntent, playerConnection, Context.BIND_AUTO_CREATE);
        }
        if (!cacheBindRequested) {
            // cacheBindRequested takes the result of bindService, so a failed bind is tried again
            // on the next start and is not unbound in onStop.
            cacheBindRequested = bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        if (audioServiceReceiver == null) {
            // Each filter lists the actions its receiver's onReceive compares against. onStop
            // unregisters the receivers again.
            IntentFilter stateFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.broadcast.STATE_CHANGED");
            stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.NOW_PLAYING_TEXT_CHANGED");
			stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.POSITION_CHANGED");
            stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.TRACK_CHANGED");
            stateFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.broadcast.ERROR");
            stateFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Audio154543$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, stateFilter);
			}
		}

        if (setRingtoneReceiver == null) {
            IntentFilter policyFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET");
            policyFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR");

            policyFilter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new Audio154543$SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, policyFilter);
			}
		}

        if (playlistManagerReceiver == null) {
            IntentFilter expandFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_LOADED");
            expandFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			expandFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_SAVED");
			expandFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			expandFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154543.PlaylistManager.broadcast.ERROR");
            expandFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new Audio154543$PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, expandFilter);
			}
		}

        if (audioCacheServiceReceiver == null) {
            IntentFilter cacheFilter = new IntentFilter("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADING");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DELETED");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.STATUS_CHANGE");
            cacheFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
            cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheServiceReceiver = new Audio154543$AudioCacheServiceReceiver();
            // This receiver takes no constructor argument, so its activity field is set after it
            // is created.
            audioCacheServiceReceiver.activity = this;
            registerReceiver(audioCacheServiceReceiver, cacheFilter);
        }

        // Binding completes asynchronously, so this call may still see no service and leave the
        // bar disabled until a later update.
        updateSeekBar();
	}

	@Override
	protected void onStop() {
        super.onStop();

        // Saves only an expandable playlist, and only when the manager is not already saving or
        // expanding.
        if (playlistExpandable && !Audio154543_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
		}

        if (cacheStatusTask != null) {
            cacheStatusTask.cancel(true);
            cacheStatusTask = null;
		}

        // A requested binding is unbound even before its connection has reported back.
        if (bindRequested) {
            unbindService(playerConnection);
            serviceConnected = false;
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

        // The views are looked up again when they are next needed.
        trackTitleView = null;

        seekBar = null;

		// Also clears any deferred spinner request.
		hideRefreshProgress();

        AdManager.onStop(this);
    }

	@Override
	protected void onUserLeaveHint() {
	}
}
