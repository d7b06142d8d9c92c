/*
 * Background IntentService that loads a cached playlist from a file, expands the current playlist
 * with tracks listed in string-array resources, and saves it, reporting each outcome by broadcast.
 * Intents are handled one at a time on the IntentService worker thread. ACTION_CANCEL is also
 * caught earlier, on the main thread in onStartCommand, where it flags the running job through the
 * volatile fields. The playlist lives in a static field that a successful load or expand replaces
 * and that expand and save read, so it outlives any one service instance. Each status change is
 * also written to a private preferences file, which the static is… helpers read so other
 * components can check progress.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

// Loads, expands and saves the current playlist in the background and reports
// the outcome by broadcast; the last status is kept in shared preferences.
public class Audio154551_PlaylistManager extends IntentService {

    // Intent actions
    public static final String
            ACTION_LOAD = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.action.LOAD",
            ACTION_EXPAND = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.action.EXPAND",
            ACTION_SAVE = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.action.SAVE",
            ACTION_CANCEL = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.action.CANCEL";

    // Extras for intents
    public static final String
            PLAYLIST_ID = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.PLAYLIST_ID",
            FILES_RES_ID = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID",
            TITLES_RES_ID = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID",
            DESCRIPTIONS_RES_ID = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
            TRACK_TYPES_RES_ID = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID",
            FILENAME = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME",
            SAVE_AFTER_EXPANDING = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
            MAX_AGE_MILLISECS = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS",
            STATUS = "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS";

    // Broadcast actions
    public static final String
            BROADCAST_PLAYLIST_LOADED = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_LOADED",
            BROADCAST_PLAYLIST_NOT_LOADED = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
            BROADCAST_PLAYLIST_EXPANDED = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
            BROADCAST_PLAYLIST_SAVED = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.PLAYLIST_SAVED",
            BROADCAST_ERROR = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager.broadcast.ERROR";

    /**
     * In-memory copy of the last value passed to setStatus. It is volatile because onStartCommand
     * and onDestroy read it on the main thread while onHandleIntent writes it on the worker
     * thread.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    /**
     * Set by ACTION_CANCEL on the main thread and never cleared in this instance. After that, any
     * later load or expand handled by the same instance ends as cancelled, while a save does not
     * check it.
     */
    private volatile boolean cancelled;

    /**
     * Replaced with a new instance for every load or save, so a cancel always targets the job in
     * progress; a save is not cancelled.
     */
    private volatile PlaylistCache store;
    /**
     * Created anew by each expand and not cleared afterwards. A later load in the same instance
     * therefore also ends as cancelled if this expander was cancelled.
     */
    private volatile PlaylistExpander expander;

    /**
     * Preference file private to this manager. Under KEY_STATUS it holds the name of a
     * PlaylistStatus constant, written by setStatus and parsed by readStatus.
     */
    private static final String PREFERENCES_FILENAME = "com.obtarel.top.chaabi_alger.chaabialger.Audio154551.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    /**
     * Static, so it survives the service being destroyed and recreated. Only a fresh load or a
     * non-null expand result replaces it, and expand and save take their input from it.
     */
    private static Playlist currentPlaylist;

    public Audio154551_PlaylistManager() {
        super("Audio154551_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() { return currentPlaylist; }

    /**
     * Lets other code supply the playlist that expand and save work on. While it is null, expand
     * ends in ERROR_EXPANDING and save ends in ERROR_SAVING.
     */
    static void setCurrentPlaylist(Playlist p) { currentPlaylist = p; }

    /**
     * Reads the persisted status rather than the instance field, so it works from any component
     * even when no service instance exists. It returns UNKNOWN when the key was never written.
     * Enum valueOf throws IllegalArgumentException if the stored text is not a constant name.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = context.getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if (sp != null) {
            if (sp.contains(KEY_STATUS))
                status = PlaylistStatus.valueOf(sp.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    static boolean isLoadingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.LOADING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    static boolean isExpanding(ContextWrapper context) {
        return readStatus(context) == PlaylistStatus.EXPANDING;
    }

    /**
     * An expand with saving requested moves EXPANDING, then EXPANDED, then SAVING. This is
     * therefore true for both phases except the short EXPANDED gap between them.
     */
    static boolean isSavingOrExpanding(ContextWrapper context) {
        final PlaylistStatus status = readStatus(context);
        return (status == PlaylistStatus.SAVING) ||
                (status == PlaylistStatus.EXPANDING);
    }

    @Override public void onCreate() {
        super.onCreate();
    }

    /**
     * Runs when the service stops, either after its queue empties or after stopSelf from a cancel.
     * The store is flagged only while pending or running and only if no save is under way; any
     * active expander is cancelled.
     */
    @Override public void onDestroy() {
        if (status != PlaylistStatus.SAVING) // PlaylistStatus.SAVING is not cancellable
            if ((store != null) && (store.isPending() || store.isRunning())) {
                store.state = JobState.CANCELLED;
            }
        if ((expander != null) && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * Runs on the main thread while onHandleIntent may be busy on the worker thread, which is why
     * a cancel can reach a job already running. The cancel intent is still passed to super, so it
     * is also queued and later hits the empty branch in onHandleIntent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                // Setting the state directly stops a load in progress. A save has already set
                // status SAVING before creating its store, so its store is left alone.
                if (status != PlaylistStatus.SAVING && store != null) store.state = JobState.CANCELLED;
                if (expander != null) expander.cancel();
                // Destroying the service runs onDestroy, which cancels whatever is still reading
                // or expanding.
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Returns a playlist only when the load finishes without being cancelled or failed and the
     * data is fresh. Otherwise it returns null, after setting STALE, NOT_FOUND or ERROR_LOADING; a
     * cancelled or failed store sets no status, leaving LOADING.
     */
    private Playlist loadPlaylist(String filename, long maxAge) {
        Playlist playlist = null;
        // A new cache is published before load starts so that onStartCommand can flag this exact
        // job.
        store = new PlaylistCache();
        if (store != null) {
            try {
                // Captured before reading, so age is measured from the start of the load.
                long timeNow = System.currentTimeMillis();
                store.load(this, filename);
                if (!store.isCancelled() && !store.isFailed()) {
                    long playlistAge = timeNow - store.timestamp;
                    // Example with the default maxAge of 86,400,000 ms: a timestamp 90,000,000 ms
                    // older than timeNow gives that age, which exceeds maxAge, so the status is
                    // STALE and null is returned. A maxAge of zero or below skips the check. A
                    // timestamp later than timeNow gives a negative age, which also counts as
                    // STALE.
                    if ((maxAge > 0) && ((playlistAge < 0) || (playlistAge > maxAge))) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = store.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            } catch (FileNotFoundException e) {
                 setStatus(PlaylistStatus.NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * A null playlist, or a null or empty filename, ends in ERROR_SAVING plus an error broadcast.
     * Otherwise SAVING is set before the store is created so a cancel arriving meanwhile skips it.
     * Success sets SAVED and broadcasts with the filename; an IOException sets ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if ((playlist == null) || (filename == null) || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }
        setStatus(PlaylistStatus.SAVING);
        store = new PlaylistCache(playlist);
        if (store != null) {
            try {
                store.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent intent = new Intent();
                intent.setAction(BROADCAST_PLAYLIST_SAVED);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(FILENAME, filename);
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * Load, expand and save each start by setting an in-progress status, then end by setting a
     * final status and broadcasting it. Because intents run one after another, a queued save sees
     * the playlist left by an earlier load or expand.
     */
    @Override protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(FILENAME);
                // Default maximum age is a day.
                final long maxAge = intent.getLongExtra(MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if ((filename != null) && !"".equals(filename)) {
                    final Playlist playlist = loadPlaylist(filename, maxAge);
                    // Checked after loadPlaylist returns because a cancel can arrive at any moment
                    // during it. A cancel wins even over a loaded playlist, which is then
                    // discarded, leaving currentPlaylist unchanged.
                    if (cancelled ||
                            ((store != null) && store.isCancelled()) ||
                            ((expander != null) && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                        return;
                    }
                    if (playlist == null) {
                        final Intent i = new Intent();
                        i.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        // Carries the status set in loadPlaylist so receivers can tell STALE from
                        // NOT_FOUND or ERROR_LOADING.
                        i.putExtra(STATUS, status.name());
                        i.putExtra(FILENAME, filename);
                        sendBroadcast(i);
                    } else {
                        if (playlist != null) {
                            final Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_LOADED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            // Stored before the broadcast so a receiver calling getCurrentPlaylist
                            // already sees the new playlist.
                            currentPlaylist = playlist;
                            i.putExtra(FILENAME, filename);
                            sendBroadcast(i);
                        }
                    }
                } else {
                    // Reached when the FILENAME extra is missing or empty; no load is attempted.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                // Snapshot of the static, so a setCurrentPlaylist call during expansion does not
                // change the source.
                final Playlist previousPlaylist = currentPlaylist;
                Playlist playlist = null;
                String filename, playlistId = null;
                boolean save;
                if (previousPlaylist != null) {
                    playlistId = previousPlaylist.getId();
                    // Callers must supply all four array ids. A missing extra yields 0, which is
                    // not a valid resource id for getStringArray.
                    final int filesResId = intent.getIntExtra(FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(TRACK_TYPES_RES_ID, 0);
                    filename = intent.getStringExtra(FILENAME);
                    // Saving happens only when SAVE_AFTER_EXPANDING is true and the filename is
                    // not empty. A null filename passes this test, and savePlaylist then rejects
                    // it with ERROR_SAVING.
                    save = !"".equals(filename) && intent.getBooleanExtra(SAVE_AFTER_EXPANDING, false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, previousPlaylist.getId());
                        return;
                    } else if (previousPlaylist != null) {
                        Resources res = getResources();
                        if (res != null) {
                            // A new expander is published before the work starts so that a cancel
                            // reaches it. The chain copies the previous tracks and modes, then
                            // appends the four resource arrays before expand builds the result.
                            expander = new PlaylistExpander(previousPlaylist.getId(), previousPlaylist.getName());
                            if (expander != null) {
                                final String[] files = res.getStringArray(filesResId),
                                        titles = res.getStringArray(titlesResId),
                                        descriptions = res.getStringArray(descriptionsResId),
                                        trackTypes = res.getStringArray(trackTypesResId);
                                playlist = expander
                                        .withTracks(previousPlaylist.getTracks())
                                        .with(previousPlaylist.getLoadMode())
                                        .with(previousPlaylist.getPlayOrder())
                                        .with(previousPlaylist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .expand();
                            }
                        }
                    }
                    // A cancel during expansion wins even when expand returned a playlist, so
                    // currentPlaylist is kept.
                    if ((expander != null) && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                        return;
                    }
                    if (playlist == null) {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    } else {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            final Intent i = new Intent();
                            i.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            i.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = playlist;
                            i.putExtra(PLAYLIST_ID, playlist.getId());
                            sendBroadcast(i);
                        }
                        // Runs after the EXPANDED broadcast, so receivers get that first and then
                        // SAVED or ERROR for the same playlist.
                        if (save) {
                            savePlaylist(playlist, filename);
                        }
                    }
                } else {
                    // Without a current playlist there is nothing to expand. The error broadcast
                    // carries neither filename nor playlist id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again if its input is valid. With no current playlist
                // or filename, it changes the status to ERROR_SAVING instead.
                setStatus(PlaylistStatus.SAVING);
                final Playlist previousPlaylist = currentPlaylist;
                final String filename = intent.getStringExtra(FILENAME);
                savePlaylist(previousPlaylist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand
            }
        }
    }

    /**
     * Updates the field and persists the name with commit, which writes synchronously. A
     * readStatus call from another component therefore sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus s) {
        status = s;
        SharedPreferences sp = getSharedPreferences(PREFERENCES_FILENAME, MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor spe = sp.edit();
            if (spe != null) {
                spe.putString(KEY_STATUS, s.name());
                spe.commit();
            }
        }
    }

    /**
     * The STATUS extra always holds the current status name, while filename and playlist id are
     * added only when non-null. Load and save errors pass the filename, and expand errors pass the
     * playlist id.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent intent = new Intent();
        intent.setAction(BROADCAST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(STATUS, status.name());
        if (filename != null) {
            intent.putExtra(FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }
}
