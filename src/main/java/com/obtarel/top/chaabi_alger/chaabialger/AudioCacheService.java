/*
 * Runs as a bound and started Android service that holds an in-memory map of audio cache entries
 * keyed by source URI. It coordinates three helper services through broadcasts: FileDownloader
 * fetches files, AudioCacheSaver writes the map to a named file, and AudioCacheLoader reads one
 * back. Requests arrive either as start intents handled by onStartCommand or as direct calls on
 * the bound instance, and the CacheStore methods forward to the current map, returning empty
 * defaults once onDestroy has cleared it. Each helper reports back through a receiver registered
 * in onCreate, which updates the shared fields (cache, saving and loading flags and names,
 * pendingLoad) and calls the broadcast methods to re-announce results under AudioCache actions.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * AudioCacheService provides audio file caching with background downloading.
 * It allows binding to the service to store cache keys and associated file paths.
 * Downloading is done in the background. Each cache item has a status
 * defined in the CacheState enumeration.
 */
public class AudioCacheService extends Service implements CacheStore {

    private final Handler handler = new Handler();

    /**
     * The live map. The loader receiver replaces it whole on LOADED and onDestroy sets it to null,
     * which is why every forwarding method checks it.
     */
    CacheStore cache;
    CacheListener listener;
    /**
     * Name of the file the current map came from. It stays empty until a load completes;
     * switchCache reads empty as no cache loaded yet, and onDestroy then saves nothing.
     */
    String cacheFileName = "";
    boolean saving;
    /**
     * Name of the save in progress. saveCache refuses a second save of the same name while it is
     * set, and the saver receiver accepts only broadcasts carrying this name.
     */
    String savingFileName;
    boolean loading;
    /**
     * Name of the load in progress, with the same role for loadCache and the loader receiver as
     * savingFileName has for saves.
     */
    String loadingFileName;
    /**
     * File to load once the current save ends. switchCache sets it, the saver receiver uses it,
     * and loadCache or the loader receiver clears it when that file starts or finishes loading.
     */
    String pendingLoad = "";
    private AudioCacheService$FileDownloaderReceiver downloaderReceiver;
    private AudioCacheService$AudioCacheSaverReceiver saverReceiver;
    private AudioCacheService$AudioCacheLoaderReceiver loaderReceiver;

    /**
     * A map exists from construction, so forwarding calls work even before onCreate runs.
     */
    public AudioCacheService() {
        cache = new AudioCacheMap();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind returns a new ServiceBinder wrapping this instance, through which clients call
        // the public methods directly.
        return new ServiceBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;  // ensures onRebind call
    }

    @Override
    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate() {
        // AudioCacheMap.EMPTY is treated like no cache, so after this step the service holds a map
        // of its own that is neither null nor EMPTY.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();  // make sure we have a cache
        }
        // The MapListener carries map changes back to this service. It must be attached again
        // whenever cache is replaced, as the loader receiver does.
        cache.setListener(new MapListener(this));
        // Each receiver is created and registered once. The null checks stop a repeated onCreate
        // from registering twice, and onDestroy nulls them after unregistering.
        if (downloaderReceiver == null) {  // if not registered - register 'files downloaded' broadcast receiver
            // build receiver
            final IntentFilter downloadFilter = new IntentFilter(
                    "com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.DOWNLOADING");
            downloadFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.ERROR");
            // The broadcasts this app sends carry CATEGORY_DEFAULT, and an intent matches only if
            // the filter lists every category the intent has, so the filter needs it.
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new AudioCacheService$FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerLocalReceiver(downloaderReceiver, downloadFilter);
            }
        }
        if (saverReceiver == null) {  // if not registered - register 'cache saved' broadcast receiver
            // build receiver
            final IntentFilter saveFilter = new IntentFilter(
                    "com.obtarel.top.chaabi_alger.chaabialger.AudioCacheSaver.broadcast.SAVED");
            saveFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheSaver.broadcast.CANCELLED");
            saveFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheSaver.broadcast.ERROR");
            saveFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheService$AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerLocalReceiver(saverReceiver, saveFilter);
                // Save state is reset as the receiver is registered, so savingFileName is empty
                // rather than null from here on, which is what saveCache compares against.
                saving = false;
                savingFileName = "";
            }
        }
        if (loaderReceiver == null) {  // if not registered - register 'cache loaded' broadcast receiver
            // build receiver
            final IntentFilter loadFilter = new IntentFilter(
                    "com.obtarel.top.chaabi_alger.chaabialger.AudioCacheLoader.broadcast.LOADED");
            loadFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheLoader.broadcast.CANCELLED");
            loadFilter.addAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheLoader.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheService$AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerLocalReceiver(loaderReceiver, loadFilter);
                loading = false;
                loadingFileName = "";
            }
        }
    }

    /**
     * From Android 13 (TIRAMISU) a receiver registered at runtime can be flagged as not exported,
     * so only broadcasts from this app or the system reach it. Older versions use the two-argument
     * form without flags.
     */
    private void registerLocalReceiver(final BroadcastReceiver receiver, final IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        // Receivers are unregistered first, so this service does not hear the outcome of the final
        // save started below.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            // Clearing savingFileName means a save of the same file still in progress does not
            // stop the final saveCache call below.
            saving = false;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFileName = "";
        }
        // With an empty cacheFileName (no cache ever loaded), saveCache does nothing and the map
        // is dropped unsaved.
        saveCache(cacheFileName);  // save before going down
        if (cache != null) {
            cache.setListener(null);
        }
        // From here on the forwarding methods return their empty defaults, and download and
        // deleteCache return false.
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String action = intent.getAction();
        // START and SET_ITEM need no handling here
        if (!action.equals("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.START")) {
            if (action.equals("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.SAVE_CACHE")) {
                final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
                // A missing or empty FILENAME falls back to the default cache file name, so a
                // SAVE_CACHE intent without extras still saves. It does not change cacheFileName.
                saveCache(filename == null || filename.length() == 0
                        ? "com.obtarel.top.chaabi_alger.chaabialger_cache.dat" : filename);
            } else if (action.equals("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.LOAD_CACHE")) {
                final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
                // This loads directly through loadCache, without first saving the current map the
                // way switchCache does.
                loadCache(filename == null || filename.length() == 0
                        ? "com.obtarel.top.chaabi_alger.chaabialger_cache.dat" : filename);
            } else if (!action.equals("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.SET_ITEM")) {
                if (action.equals("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DOWNLOAD")) {
                    // The boolean result of download is not used here; callers learn the outcome
                    // only through broadcasts.
                    download(intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI"),
                            intent.getBooleanExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.OVERWRITE", false),
                            intent.getBooleanExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", false));
                } else if (action.equals("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.action.DELETE")) {
                    // DELETE acts only on complete items; see deleteCache for what happens to the
                    // file and the map.
                    deleteCache(intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI"));
                }
            }
        }
        // START_NOT_STICKY means the system does not restart the service on its own after killing
        // it, so no restart with a null intent arrives here.
        return START_NOT_STICKY;
    }

    /**
     * The CacheStore methods below each forward to the current map and return an empty item, empty
     * string, false or CacheState.NONE once cache is null.
     */
    @Override
    public CacheItem getItem(final String fromUri) {
        return cache != null ? cache.getItem(fromUri) : CacheItem.empty();
    }

    @Override
    public String getCacheDirPath() {
        return cache != null ? cache.getCacheDirPath() : "";
    }

    @Override
    public void setProgress(final String fromUri, final int progress) {
        if (cache != null)
            cache.setProgress(fromUri, progress);
    }

    @Override
    public void setProgressStatus(final String fromUri, final int progress,
                                  final CacheState status) {
        if (cache != null)
            cache.setProgressStatus(fromUri, progress, status);
    }

    @Override
    public void setStatus(final String fromUri, final CacheState status) {
        if (cache != null)
            cache.setStatus(fromUri, status);
    }

    @Override
    public void setPath(final String fromUri, final String toPath) {
        if (cache != null)
            cache.setPath(fromUri, toPath);
    }

    @Override
    public void setComplete(final String fromUri, final boolean complete) {
        if (cache != null)
            cache.setComplete(fromUri, complete);
    }

    @Override
    public boolean contains(final String fromUri) {
        return cache != null ? cache.contains(fromUri) : false;
    }

    @Override
    public CacheState getStatus(final String fromUri) {
        return cache != null ? cache.getStatus(fromUri) : CacheState.NONE;
    }

    @Override
    public boolean isComplete(final String fromUri) {
        return cache != null ? cache.isComplete(fromUri) : false;
    }

    @Override
    public String getPath(final String fromUri) {
        return cache != null ? cache.getPath(fromUri) : "";
    }

    @Override
    public String getTempPath(final String fromUri) {
        return cache != null ? cache.getTempPath(fromUri) : "";
    }

    @Override
    public String createPath(final String fromUri) {
        return cache != null ? cache.createPath(fromUri) : "";
    }

    private void saveCache(final String filename) {
        // Refuses when the name is empty, there is no map, or a save of that same name is in
        // progress. A save of a different name replaces savingFileName, so only the newer save's
        // result is then accepted by the saver receiver.
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(savingFileName)) {
            Intent saveIntent = new Intent(AudioCacheService.this,
                    AudioCacheSaver.class);
            // The cast relies on cache being an AudioCacheMap, which every assignment in this
            // class and in the loader receiver ensures.
            saveIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUDIO_CACHE", (AudioCacheMap) cache);
            saveIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME", filename);
            saving = true;
            savingFileName = filename;
            startService(saveIntent);  // start AudioCacheSaver and wait for 'cache saved' broadcast
        }
    }

    /**
     * Package-visible so the saver receiver can start a queued load. It uses the same guard as
     * saveCache but against loadingFileName, and the map is replaced only when the matching LOADED
     * broadcast arrives.
     */
    void loadCache(final String filename) {
        if (filename != null && filename.length() > 0 && cache != null && !filename.equals(loadingFileName)) {
            Intent loadIntent = new Intent(AudioCacheService.this,
                    AudioCacheLoader.class);
            loadIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME", filename);
            loading = true;
            loadingFileName = filename;
            startService(loadIntent);  // start AudioCacheLoader and wait for 'cache loaded' broadcast
            // Starting the queued file here clears pendingLoad, so the saver receiver will not
            // start it a second time.
            if (filename.equals(pendingLoad)) {
                pendingLoad = "";
            }
        }
    }

    /**
     * With no file loaded yet, the request loads directly. Otherwise a different name is queued
     * and the current file saved first, and asking for the current file only drops any queued
     * switch. Example: with "a.dat" current, switchCache("b.dat") sets pendingLoad to "b.dat" and
     * saves "a.dat". If switchCache("a.dat") follows before the save ends, pendingLoad is cleared
     * and "b.dat" is never loaded.
     */
    public void switchCache(final String filename) {
        if (filename != null && filename.length() > 0) {
            if (cacheFileName != null && cacheFileName.length() != 0) {
                // save current cache then load new cache when saving done
                if (!filename.equals(cacheFileName)) {
                    pendingLoad = filename;
                    // If a save of this file is already in progress, saveCache refuses, but the
                    // queued name is still picked up when that save ends.
                    saveCache(cacheFileName);
                } else {
                    pendingLoad = "";     // clear 'pendingLoad'
                }
            } else {  // cache is not loaded - just load requested cache
                loadCache(filename);
            }
        }
    }

    /**
     * Each broadcast method sends an implicit broadcast under an AudioCache action with
     * CATEGORY_DEFAULT. These methods are package-visible so the receivers can re-announce helper
     * results.
     */
    void broadcastSaved(final String filen) {  // cache saved - broadcast info
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.SAVED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME", filen);
        sendBroadcast(bIntent);
    }

    void broadcastLoaded(final String filen) {  // cache loaded - broadcast info
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.LOADED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME", filen);
        sendBroadcast(bIntent);
    }

    void broadcastCancelled(final String filen) {  // cache loading/saving cancelled - broadcast info
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.CANCELLED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME", filen);
        sendBroadcast(bIntent);
    }

    /**
     * FILE is set to an empty string rather than left out, so receivers reading it get an empty
     * string instead of null.
     */
    void broadcastError() {      // broadcast ERROR message with empty file name
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILE", "");
        sendBroadcast(bIntent);
    }

    /**
     * Sends both the message and the file name under the same ERROR action that broadcastError and
     * broadcastErrorFile use, so receivers tell them apart by which extras are filled.
     */
    void broadcastErrorMessage(final String filen, final String errmsg) {  // broadcast ERROR message
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE", errmsg);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILE", filen);
        sendBroadcast(bIntent);
    }

    /**
     * The argument goes into FILE; the downloader receiver passes the downloader's ERROR_MESSAGE
     * text here.
     */
    void broadcastErrorFile(final String error) {  // broadcast ERROR info with file name
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ERROR");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILE", error);
        sendBroadcast(bIntent);
    }

    /**
     * AUTOPLAY is passed through from the download request, so the listener that gets DOWNLOADED
     * knows whether playback was asked for.
     */
    void broadcastDownloaded(final String from_uri, final String to_path, final boolean autoPlay) {
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", from_uri);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TO_PATH", to_path);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", autoPlay);
        sendBroadcast(bIntent);
    }

    void broadcastDownloading(final String from_uri, final String to_path) {
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DOWNLOADING");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", from_uri);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TO_PATH", to_path);
        sendBroadcast(bIntent);
    }

    void broadcastDeleted(final String from_uri, final String to_path) {
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.DELETED");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", from_uri);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TO_PATH", to_path);
        sendBroadcast(bIntent);
    }

    /**
     * STATUS carries the enum constant's name() string, so receivers get a String rather than the
     * enum. status must not be null.
     */
    void broadcastStatusChange(final String file, CacheState status) {
        Intent bIntent = new Intent();
        bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.STATUS_CHANGE");
        bIntent.addCategory(Intent.CATEGORY_DEFAULT);
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.STATUS", status.name());
        bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILE", file);
        sendBroadcast(bIntent);
    }

    /**
     * Downloads cached files to device.
     *
     * @param fromUri String to be used as cache key
     * @param overwrite true to download even if the file is already in cache
     * @param autoPlay true if to autoplay when download complete
     */
    public boolean download(final String fromUri, boolean overwrite, final boolean autoPlay) {
        // Returns false when there is no map, the key is empty, or a download is needed but there
        // is no connection; in that offline case the status is left unchanged.
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            // A download is needed when forced, when the item is not marked complete, or when it
            // is marked complete but its file is missing on disk. Example: complete item whose
            // file was deleted gives exists() false, so it is fetched again.
            if (overwrite || !cache.isComplete(fromUri) || !(new File(cache.getPath(fromUri)).exists())) {
                if (ConnectivityUtils.isConnected()) {
                    cache.setStatus(fromUri, CacheState.QUEUED);
                    // The result of mkdirs is ignored; a directory that already exists is fine.
                    new File(cache.getCacheDirPath()).mkdirs(); // make sure cache directory exists
                    // A path is created and stored before the intent reads it back below,
                    // including on a forced download of an item that already had one.
                    cache.setPath(fromUri, cache.createPath(fromUri));  // add path to cache
                    // start a service to download file
                    Intent dowanloadIntent = new Intent(AudioCacheService.this,
                            FileDownloader.class);
                    dowanloadIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", fromUri);
                    dowanloadIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TO_PATH", cache.getPath(fromUri));
                    dowanloadIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ACCEPT_HEADER", "audio/*");
                    dowanloadIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", autoPlay);
                    // The downloader is always sent OVERWRITE false; the overwrite argument only
                    // decides whether a download is started at all.
                    dowanloadIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.OVERWRITE", false);
                    ArrayList<String> bad_mime_types = new ArrayList<String>();
                    bad_mime_types.add("text/html");
                    dowanloadIntent.putStringArrayListExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.UNACCEPTABLE_MIME_TYPES", bad_mime_types);
                    startService(dowanloadIntent);
                    // true only means the request went to FileDownloader; progress and completion
                    // come back through the downloader receiver.
                    return true;
                }
            } else {  // already in cache - no need to download - broadcast 'already in cache' and set status - ready
                // This branch needs no connection. The item becomes READY, and ALREADY_IN_CACHE
                // carries FROM_URI, TO_PATH and AUTOPLAY just like DOWNLOADED.
                cache.setStatus(fromUri, CacheState.READY);
                Intent bIntent = new Intent();
                bIntent.setAction("com.obtarel.top.chaabi_alger.chaabialger.AudioCache.broadcast.ALREADY_IN_CACHE");
                bIntent.addCategory(Intent.CATEGORY_DEFAULT);
                bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI", fromUri);
                bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TO_PATH", cache.getPath(fromUri));
                bIntent.putExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", autoPlay);
                sendBroadcast(bIntent);
                return true;
            }
        }
        return false;
    }

    /**
     * Cancels downloading.
     *
     * @param fromUri String to be used as cache key
     */
    public void cancelDownload(final String fromUri) {
        // Only a DOWNLOADING item gets a CANCEL request sent to FileDownloader; QUEUED and all
        // other states are left alone. The status is not changed here, and the downloader receiver
        // sets CANCELLED if the downloader reports it.
        if (cache != null && fromUri != null && fromUri.length() > 0) {
            CacheState status = cache.getStatus(fromUri);
            if (status != CacheState.QUEUED) {
                if (status == CacheState.DOWNLOADING) {
                    final Intent cancelIntent = new Intent(
                            "com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.action.CANCEL",
                            null,
                            getApplicationContext(),
                            FileDownloader.class);
                    cancelIntent.putExtra(
                            "com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI",
                            fromUri);
                    startService(cancelIntent);
                }
            }
        }
    }

    /**
     * Deletes file from disk and related info from cache.
     *
     * @param fromUri String to be used as cache key
     */
    public boolean deleteCache(final String fromUri) {
        // Deletion needs a key, a cache and a complete item, but no network. It returns true even
        // when the stored path is empty and nothing changes.
        if (cache != null && fromUri != null && fromUri.length() > 0 && cache.isComplete(fromUri)) {
            String path = cache.getPath(fromUri);
            if (path != null && path.length() > 0) {
                File nfile = new File(path);
                // An existing file is handed to FileCheckTask with a FileCheckCallback holding
                // this service, the key and the path; this method itself does not change the map
                // in that case.
                if (nfile.exists()) {
                    // delete file, cache path and flag
                    final FileCheckTask filecheck = new FileCheckTask(new FileCheckCallback(this, fromUri, path));
                    filecheck.execute(path);
                } else {
                    // If the file is already gone, only the map is corrected. The item is marked
                    // incomplete, so a later download fetches it again, and its status becomes
                    // READY.
                    cache.setComplete(fromUri, false);
                    cache.setStatus(fromUri, CacheState.READY);
                }
            }
            return true;
        }
        return false;
    }
}
