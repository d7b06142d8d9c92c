package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.<br />
 */
public class Audio154568_PlaylistManager extends IntentService {
    /**
     * Written on the worker thread and read on the main thread by onDestroy, hence volatile.
     * broadcastError and the not-loaded broadcast report this field, so setStatus must run before
     * them.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced for each job and reached from onStartCommand and onDestroy on the main thread so
     * that a CANCEL can stop the running job.
     */
    private volatile PlaylistExpander expander;
    private volatile PlaylistCache cache;
    /**
     * Static, so it is shared by every instance and outlives a stopped service while the process
     * lives. EXPAND and SAVE read it; LOAD and a successful EXPAND replace it.
     */
    private static Playlist currentPlaylist;
    /**
     * Only a CANCEL sets this, and it is never cleared. Every later LOAD or EXPAND handled by this
     * instance then reports cancellation.
     */
    private volatile boolean cancelled;

    public Audio154568_PlaylistManager() {
        super("Audio154568_PlaylistManager");
    }

    /**
     * Current playlist
     * @return - Playlist
     */
    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    /**
     * Loads a playlist file while ensuring the playlist is not stale
     * @param maxAge - maximum age (in milliseconds) of the playlist
     * @param relativeFilePath - playlist's relative file path
     * @return - Playlist object or null if failure (e.g. not found), or stale beyond specified limit
     */
    private Playlist loadPlaylist(String relativeFilePath, long maxAge) {
        // Returns null and leaves the status at LOADING when the cache reports cancelled or
        // failed. Only STALE, NOT_FOUND and ERROR_LOADING set a status here.
        Playlist playlist = null;
        cache = new PlaylistCache();
        try {
            if (cache != null) {
                // The clock is read before loading, so the time spent loading is not counted in
                // the age.
                long timeNow = System.currentTimeMillis();
                cache.load(this, relativeFilePath);
                if (!cache.isCancelled() && !cache.isFailed()) {
                    long playlistAge = timeNow - cache.timestamp;
                    // A maxAge of zero or less turns the check off. A timestamp in the future
                    // gives a negative age and counts as stale. Example: maxAge 86,400,000 (24 h)
                    // and a file stamped 25 h ago gives an age of 90,000,000, so the status is
                    // STALE and the result is null.
                    if (maxAge > 0 && (playlistAge < 0 || playlistAge > maxAge)) {
                        setStatus(PlaylistStatus.STALE);
                    } else {
                        playlist = cache.toPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return playlist;
    }

    /**
     * Gets the current status.
     * @param contextWrapper - context
     * @return - Status
     */
    static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
        // Reads the persisted value, so other components can query the status without a reference
        // to the service. Returns UNKNOWN if nothing was ever stored. A stored name that matches
        // no constant makes valueOf throw.
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        // This preferences name and the "STATUS" key must match those written in setStatus.
        SharedPreferences pref = contextWrapper.getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null && pref.contains("STATUS")) {
            status = PlaylistStatus.valueOf(pref.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }

    /**
     *  Sets the current playlist
     * @param playlist - playlist to set as current
     */
    static void setCurrentPlaylist(Playlist playlist) {
        currentPlaylist = playlist;
    }

    /**
     * Saves a playlist to a file
     * @param playlist - playlist object to save
     * @param relativeFilePath - playlist target relative file path
     */
    private void savePlaylist(Playlist playlist, String relativeFilePath) {
        // A null playlist, or a null or empty path, gives ERROR_SAVING and an error broadcast
        // carrying the path as given, which may be null.
        boolean errorFlag = false;
        if (playlist != null && relativeFilePath != null && !"".equals(relativeFilePath)) {
            setStatus(PlaylistStatus.SAVING);
            cache = new PlaylistCache(playlist);
            if (cache == null) {
                return;
            }
            try {
                // Simple save (from given playlist to file)
                cache.save(this, relativeFilePath);
                setStatus(PlaylistStatus.SAVED);
                // Signal that playlist has been saved...
                Intent doneBroadcastIntent = new Intent();
                doneBroadcastIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_SAVED");
                doneBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // ... Include in intent also the filename
                doneBroadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", relativeFilePath);
                sendBroadcast(doneBroadcastIntent);
                // Returning here skips the error reporting below.
                return;
            } catch (IOException e) {
                errorFlag = true;
                e.printStackTrace();
            }
        } else { // playlist, path and filename CANNOT be ZERO-LENGTH STRINGS
            errorFlag = true;
        }

        if (errorFlag) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(relativeFilePath, null);
        }
    }

    /**
     * Sets the current status and saves the status to Shared Preferences
     * @param status - status to set
     */
    private void setStatus(PlaylistStatus status) {
        // commit writes synchronously, so the new status is stored before any broadcast that
        // follows. A receiver calling getStatus then sees it.
        this.status = status;
        // Persist in Shared Preferences
        SharedPreferences pref = this.getSharedPreferences("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager", Context.MODE_PRIVATE);
        if (pref != null) {
            SharedPreferences.Editor editor = pref.edit();
            if (editor != null) {
                editor.putString("STATUS", status.name());
                editor.commit();
            }
        }
    }

    /**
     * Sends ERROR with the current status field; FILENAME and PLAYLIST_ID are added only when
     * non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        // Signal with broadcast
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.ERROR");
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS", status.name());
        if (filename != null) {
            broadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.PLAYLIST_ID", playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * Checks if expanding the playlist
     * @param contextWrapper - context
     * @return - TRUE if expanding or FALSE otherwise
     */
    static boolean isExpanding(ContextWrapper contextWrapper) {
        // This and the two checks below read the last persisted status. A job that ended without a
        // final setStatus still reads as in progress.
        return (getStatus(contextWrapper) == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if either loading or expanding the playlist
     * @param contextWrapper - context
     * @return - TRUE if either loading or expanding or FALSE otherwise
     */
    static boolean isLoadingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.LOADING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    /**
     * Checks if either saving or expanding the playlist
     * @param contextWrapper - context
     * @return - TRUE if either saving or expanding or FALSE otherwise
     */
    static boolean isSavingOrExpanding(ContextWrapper contextWrapper) {
        PlaylistStatus playlistStatus = getStatus(contextWrapper);
        return (playlistStatus == PlaylistStatus.SAVING || playlistStatus == PlaylistStatus.EXPANDING);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Cancel any tasks on DESTROY of the service, unless saving a playlist
        if (status != PlaylistStatus.SAVING && cache != null && (cache.isPending() || cache.isRunning())) {
            // A cache that is not pending or running is left as it is.
            cache.state = JobState.CANCELLED;
        }
        // The expander is cancelled whatever the status, including during a save.
        if (expander != null && (expander.isPending() || expander.isRunning())) {
            expander.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.LOAD".equals(action)) {
                // Loading playlist...
                setStatus(PlaylistStatus.LOADING);
                // Get filename parameter
                String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
                // Get maxAge parameter (use 24 hour default if not supplied)
                long maxAgeMillisecs = intent.getLongExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.MAX_AGE_MILLISECS", 24 * DateUtils.HOUR_IN_MILLIS);
                // Load playlist
                Playlist playlist = null;
                // A null or empty filename skips loading and reports ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    playlist = loadPlaylist(filename, maxAgeMillisecs);
                    // Cancellation is checked first and wins even when a playlist was loaded. That
                    // playlist is then discarded and currentPlaylist keeps its old value.
                    if (cancelled || (cache != null && cache.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    } else if (playlist != null) {
                        // If with data, send back to the caller in question
                        if (playlist != null) {
                            // Signal that playlist has been loaded...
                            Intent doneBroadcastIntent = new Intent();
                            doneBroadcastIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_LOADED");
                            doneBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Make this playlist the current loaded...
                            currentPlaylist = playlist;
                            // ... and include in intent also the filename
                            doneBroadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filename);
                            // currentPlaylist is already replaced when this is sent, so receivers
                            // can read it at once.
                            sendBroadcast(doneBroadcastIntent);
                        }
                    } else {
                        // Signal that playlist could not be loaded...
                        Intent notLoadedBroadcastIntent = new Intent();
                        notLoadedBroadcastIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
                        notLoadedBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        // The status here is STALE, NOT_FOUND or ERROR_LOADING. It is still
                        // LOADING if the cache failed without throwing.
                        notLoadedBroadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.STATUS", status.name());
                        notLoadedBroadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME", filename);
                        sendBroadcast(notLoadedBroadcastIntent);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.EXPAND".equals(action)) {
                // Expanding currentPlaylist...
                // Expects there is a playlist loaded in currentPlaylist
                setStatus(PlaylistStatus.EXPANDING);
                // A local copy keeps a concurrent setCurrentPlaylist from changing the source
                // partway through.
                Playlist sourcePlaylist = currentPlaylist;
                if (sourcePlaylist != null) {
                    // Get parameters
                    String playlistId = sourcePlaylist.getId();
                    // Each id defaults to 0, which is not a valid resource id, so getStringArray
                    // throws unless the caller supplies all four.
                    int filesResId = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILES_RES_ID", 0);
                    int titlesResId = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TITLES_RES_ID", 0);
                    int descriptionsResId = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
                    int trackTypesResId = intent.getIntExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
                    String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
                    boolean saveAfterExpanding = false;
                    // A null filename also passes this test. SAVE_AFTER_EXPANDING is then
                    // honoured, and savePlaylist reports ERROR_SAVING.
                    if (!"".equals(filename)) {
                        // If filename was supplied as a parameter, check if SAVE_AFTER_EXPANDING was indicated
                        saveAfterExpanding = intent.getBooleanExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
                    }
                    // Expand playlist
                    Playlist playlist = null;
                    // When already cancelled, no expander is built and the cancel is reported
                    // once.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, sourcePlaylist.getId());
                        return;
                    } else {
                        Resources res = getResources();
                        if (res != null) {
                            expander = new PlaylistExpander(sourcePlaylist.getId(), sourcePlaylist.getName());
                            if (expander != null) {
                                // Load string arrays from resources
                                String[] filenames = res.getStringArray(filesResId);
                                String[] titles = res.getStringArray(titlesResId);
                                String[] descriptions = res.getStringArray(descriptionsResId);
                                String[] trackTypes = res.getStringArray(trackTypesResId);
                                // Call expander
                                playlist = expander.withTracks(sourcePlaylist.getTracks()).with(sourcePlaylist.getLoadMode()).with(sourcePlaylist.getPlayOrder()).with(sourcePlaylist.getRepeatMode()).addTracks(filenames, titles, descriptions, trackTypes).expand();
                            }
                        }
                    }
                    // Expander cancellation takes priority over any playlist that expand returned.
                    if (expander != null && expander.isCancelled()) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(PlaylistStatus.EXPANDED);
                        if (playlist != null) {
                            // Signal that playlist has been expanded...
                            Intent doneBroadcastIntent = new Intent();
                            doneBroadcastIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
                            doneBroadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // Make this playlist the current loaded...
                            currentPlaylist = playlist;
                            // ... and include in intent also the playlist id
                            doneBroadcastIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.PLAYLIST_ID", playlist.getId());
                            // This broadcast carries the expanded playlist's id, while the error
                            // broadcasts use the id captured from the source before expanding.
                            sendBroadcast(doneBroadcastIntent);
                        }
                        // Saving follows the EXPANDED broadcast, so the status moves through
                        // EXPANDED, SAVING and then SAVED or ERROR_SAVING.
                        if (saveAfterExpanding) {
                            // Save playlist using given filename
                            savePlaylist(playlist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.SAVE".equals(action)) {
                // Set status
                setStatus(PlaylistStatus.SAVING);
                // Parameters
                Playlist playlist = currentPlaylist;
                // Saves whatever currentPlaylist holds. If it is null, the result is ERROR_SAVING.
                String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.PlaylistManager.extra.FILENAME");
                // Save playlist
                savePlaylist(playlist, filename);
            } else if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.CANCEL".equals(action)) {
                // onStartCommand still passes CANCEL to super, so it arrives here queued and does
                // nothing.
                ; // Cancellation is handled in onStartCommand
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            // onStartCommand runs on the main thread before the intent is queued. A CANCEL
            // therefore reaches the job running now instead of waiting behind it.
            if ("com.obtarel.top.chaabi_alger.chaabialger.Audio154568.PlaylistManager.action.CANCEL".equals(action)) {
                cancelled = true;
                if (status != PlaylistStatus.SAVING && cache != null) {
                    // As in onDestroy, a save in progress is not cancelled.
                    cache.state = JobState.CANCELLED;
                }
                if (expander != null) {
                    expander.cancel();
                }
                // The service stops, and onDestroy then cancels the expander again if it is still
                // pending or running.
                stopSelf();
            }
        }
        // Every intent, CANCEL included, is handed to super and so queued for onHandleIntent.
        return super.onStartCommand(intent, flags, startId);
    }
}
