/*
 * Handles playlist jobs serially on an IntentService worker thread. LOAD accepts a cached playlist
 * from a file only if it is not too old, EXPAND combines the current playlist with tracks named in
 * string-array resources, and SAVE writes the current playlist out. Successful loads and
 * expansions are published in a static field read through getCurrentPlaylist. Every status change
 * goes both to a field and to shared preferences, which lets static helpers check progress from
 * any context. Results are reported by broadcasts, and CANCEL is handled in onStartCommand so it
 * can interrupt a job already in progress.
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

public class Audio154602_PlaylistManager extends IntentService {

    /**
     * Static and shared with callers of the accessors. This class replaces it only on a successful
     * LOAD or EXPAND, so a failed job leaves the old playlist in place.
     */
    private static Playlist currentPlaylist;

    /**
     * Volatile because onStartCommand and onDestroy run on the main thread and read these fields
     * to cancel whatever onHandleIntent is doing on the worker thread.
     */
    private volatile PlaylistCache playlistCache;
    private volatile PlaylistExpander expander;
    /**
     * Set by CANCEL and never reset, so any later LOAD or EXPAND on this instance is reported as
     * cancelled.
     */
    private volatile boolean cancelled;
    /**
     * The last value given to setStatus. Error broadcasts include its name, and the cancel paths
     * check it so that a cache in the middle of saving is not marked cancelled.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Audio154602_PlaylistManager() {
        super("Audio154602_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }
    /**
     * Yields the cached playlist only when loading succeeds and the age is within the limit. Every
     * other outcome gives null, with status STALE, NOT_FOUND or ERROR_LOADING, or still the
     * caller's LOADING if the cache reports cancelled or failed.
     */
    private Playlist loadPlaylist(String fileName, long maxAgeMilliSecs) {
        Playlist loadedPlaylist = null;
        // Placed in the field before loading so that a concurrent CANCEL can mark it cancelled
        // during the load.
        playlistCache = new PlaylistCache();
        if (playlistCache == null) return null;
        try {
            // Taken before the load, so the age counts from the start of the request.
            long now = System.currentTimeMillis();
            playlistCache.load(this, fileName);
            if (playlistCache.isCancelled()) return null;
            if (playlistCache.isFailed()) return null;
            long age = now - playlistCache.timestamp;
            // A limit of zero or below accepts any age; otherwise the age must be within 0..max.
            // With the default of one day (86,400,000 ms), a cache stamped 90,000,000 ms ago is
            // STALE. A timestamp in the future makes the age negative and is also rejected.
            if (maxAgeMilliSecs <= 0L || (age >= 0L && age <= maxAgeMilliSecs)) {
                loadedPlaylist = playlistCache.toPlaylist(this);
                setStatus(PlaylistStatus.FRESH);
            } else {
                setStatus(PlaylistStatus.STALE);
                return null;
            }
        } catch (FileNotFoundException fe) {
            // The FileNotFoundException catch sits before its superclass IOException, giving a
            // missing file the separate NOT_FOUND status.
            setStatus(PlaylistStatus.NOT_FOUND);
            return null;
        } catch (IOException ioe) {
            ioe.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
            return null;
        }
        return loadedPlaylist;
    }

    /**
     * Maps the persisted enum name back to a status, giving UNKNOWN when the key was never
     * written.
     */
    static PlaylistStatus readStatus(ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sp = contextWrapper.getSharedPreferences(
                "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager", MODE_PRIVATE);
        if (sp != null && sp.contains("STATUS")) {
            status = PlaylistStatus.valueOf(sp.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * A successful write sends PLAYLIST_SAVED with the path. A null playlist, a null or empty
     * path, or an IOException all lead to ERROR_SAVING and an error broadcast that carries the
     * path when one was given.
     */
    private void savePlaylist(Playlist playlist, String filePath) {
        if (playlist != null && filePath != null && !"".equals(filePath)) {
            setStatus(PlaylistStatus.SAVING);
            // Held in the field during the write; neither cancel path touches it while status is
            // SAVING.
            playlistCache = new PlaylistCache(playlist);
            if (playlistCache == null) {
                return;
            }
            try {
                playlistCache.save(this, filePath);
                setStatus(PlaylistStatus.SAVED);
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(
                        "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_SAVED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(
                        "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filePath);
                sendBroadcast(broadcastIntent);
                return;
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        setStatus(PlaylistStatus.ERROR_SAVING);
        broadcastError(filePath, null);
    }

    /**
     * commit is synchronous, so the stored status is up to date before the job continues and
     * readStatus reflects it.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences sp = getSharedPreferences(
                "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager", MODE_PRIVATE);
        if (sp != null) {
            SharedPreferences.Editor ed = sp.edit();
            if (ed != null) {
                ed.putString("STATUS", status.name());
                ed.commit();
            }
        }
    }

    /**
     * The STATUS extra distinguishes outcomes such as CANCELLED_LOADING and ERROR_LOADING.
     * FILENAME and PLAYLIST_ID are included only when they are non-null.
     */
    private void broadcastError(String filePath, String playlistID) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(
                "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(
                "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS", status.name());
        if (filePath != null) {
            broadcastIntent.putExtra(
                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filePath);
        }
        if (playlistID != null) {
            broadcastIntent.putExtra(
                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.PLAYLIST_ID", playlistID);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks use the persisted status instead of the field, so any context can call them
     * without a reference to the service.
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING);
    }

    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return (status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Stops unfinished work when the service is destroyed. The cache is cancelled only when it is
     * not saving and is pending or running; the expander is cancelled only when it is pending or
     * running.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING && playlistCache != null && (playlistCache.isPending() || playlistCache.isRunning())) {
            playlistCache.state = JobState.CANCELLED;
        }
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    /**
     * IntentService invokes this on its worker thread once per queued intent, in arrival order. A
     * null intent or an unrecognised action has no effect.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                String filePath =
                        intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
                // The default maximum age is a day.
                long maxAgeMilliSecs =
                        intent.getLongExtra(
                                "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS",
                                DateUtils.DAY_IN_MILLIS);
                Playlist p = null;
                if (filePath == null || "".equals(filePath)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filePath, null);
                } else {
                    p = loadPlaylist(filePath, maxAgeMilliSecs);
                    // Cancellation is checked first, so a playlist that finished loading as CANCEL
                    // came in ends as CANCELLED_LOADING and is not published.
                    if (cancelled || (playlistCache != null && playlistCache.isCancelled()) ||
                            (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filePath, null);
                    } else if (p != null) {
                        if (p != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Set before the broadcast, so receivers calling getCurrentPlaylist
                            // see the newly loaded playlist.
                            currentPlaylist = p;
                            broadcastIntent.putExtra(
                                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filePath);
                            sendBroadcast(broadcastIntent);
                        }
                    } else {
                        // Reached when the load produced null without a cancel. STATUS gives the
                        // reason: STALE, NOT_FOUND, ERROR_LOADING, or LOADING when the cache
                        // reported a failure.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(
                                "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(
                                "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS", status.name());
                        broadcastIntent.putExtra(
                                "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filePath);
                        sendBroadcast(broadcastIntent);
                    }
                }
            } else if (ACTION_EXPAND.equals(action)) {
                // The current playlist serves as the seed. Without one, the job ends as
                // ERROR_EXPANDING and sends an error broadcast carrying no IDs.
                setStatus(PlaylistStatus.EXPANDING);
                Playlist p = null;
                Playlist seedlist = currentPlaylist;
                Resources r;
                // Default for each resource ID when its extra is missing.
                final int NO_RES_ID = 0;
                int filesResID;
                int titlesResID;
                int descriptionsResID;
                int trackTypesResID;
                String filePath;
                boolean needToSave;
                if (seedlist != null) {
                    String playlistID = seedlist.getId();
                    filesResID =
                            intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", NO_RES_ID);
                    titlesResID =
                            intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", NO_RES_ID);
                    descriptionsResID =
                            intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", NO_RES_ID);
                    trackTypesResID =
                            intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", NO_RES_ID);
                    filePath =
                            intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
                    // A save after expansion requires the SAVE_AFTER_EXPANDING flag and a path
                    // that is not the empty string.
                    needToSave = !"".equals(filePath) && intent.getBooleanExtra(
                            "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, seedlist.getId());
                        return;
                    } else if (seedlist != null) {
                        r = getResources();
                        if (r != null) {
                            // Put in the field before building, so onStartCommand and onDestroy
                            // can cancel it.
                            expander = new PlaylistExpander(seedlist.getId(), seedlist.getName());
                            if (expander != null) {
                                String[] files = r.getStringArray(filesResID);
                                String[] titles = r.getStringArray(titlesResID);
                                String[] descriptions = r.getStringArray(descriptionsResID);
                                String[] trackTypes = r.getStringArray(trackTypesResID);
                                // Starts from the seed's tracks and its load, play-order and
                                // repeat modes, adds the tracks described by the four resource
                                // arrays, and expand returns the combined playlist.
                                p = expander.withTracks(seedlist.getTracks())
                                        .with(seedlist.getLoadMode())
                                        .with(seedlist.getPlayOrder())
                                        .with(seedlist.getRepeatMode())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .expand();
                            }
                        }
                    }
                    // A cancel takes priority over any result, so a playlist that expand returned
                    // after CANCEL is discarded.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                    else if (p != null) {
                        // EXPANDED is stored before the broadcast. A save that follows then moves
                        // the status to SAVING, and on to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (p != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(
                                    "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            currentPlaylist = p;
                            broadcastIntent.putExtra(
                                    "com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.PLAYLIST_ID", p.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // Executes on the same worker thread, so the next queued intent waits
                        // until saving is done.
                        if (needToSave) {
                            savePlaylist(p, filePath);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistID);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // Saves the current playlist; if there is none, savePlaylist ends with
                // ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);
                String filePath =
                        intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
                savePlaylist(currentPlaylist, filePath);
            } else if (ACTION_CANCEL.equals(action)) {
                // Actual work is done in onStartCommand
            }
        }
    }

    /**
     * Called on the main thread for each incoming intent before it is queued, so CANCEL can reach
     * a job that onHandleIntent is still running. It sets the flag, marks a non-saving cache
     * CANCELLED, cancels the expander and calls stopSelf. The superclass still queues the intent,
     * and onHandleIntent ignores it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (status != PlaylistStatus.SAVING && playlistCache != null) {
                    playlistCache.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Action strings checked in onHandleIntent and, for CANCEL, also in onStartCommand.
     */
    public static final String ACTION_LOAD =
            "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.action.LOAD";
    public static final String ACTION_EXPAND =
            "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.action.EXPAND";
    public static final String ACTION_SAVE =
            "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.action.SAVE";
    public static final String ACTION_CANCEL =
            "com.obtarel.top.chaabi_alger.chaabialger.Audio154602.PlaylistManager.action.CANCEL";
}
