/*
 * Copies FileDownloader progress into the service's cache map and passes it on to the rest of the
 * app as AudioCache broadcasts. Each branch uses the FROM_URI extra as the cache key and acts only
 * when that key is non-empty and already present in service.cache, so downloads for keys the
 * current map does not hold are ignored. DOWNLOADING and DOWNLOADED set the item status and
 * rebroadcast with the TO_PATH taken from the intent. CANCELLED only changes the status, and ERROR
 * sets the status and rebroadcasts an error. The map is reached through service.cache directly;
 * onDestroy unregisters this receiver before it sets that field to null.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles file downloader service broadcasts.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$FileDownloaderReceiver(final AudioCacheService service) {
        this.service = service;
    }

    /**
     * Handles broadcasts from file downloading service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // FILE DOWNLOADING
        if ("com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            // get uri from intent
            final String fromUri = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // A key missing from the current map is ignored, for example after switchCache
                // loaded a different map while a download was still running.
                if (service.cache.contains(fromUri)) {
                    String to_path = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TO_PATH");
                    service.cache.setStatus(fromUri, CacheState.DOWNLOADING);
                    service.broadcastDownloading(fromUri, to_path);
                }
            }
        }
        // FILE DOWNLOADED
        if ("com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            // get uri from intent
            final String fromUri = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                // Only keys the map already holds are updated, so a finished download never adds a
                // new entry here.
                if (service.cache.contains(fromUri)) {
                    // Completion is set before the status. download() skips the network for a
                    // complete item whose file exists, so later requests for this key reuse the
                    // file unless overwrite is set.
                    String to_path = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.TO_PATH");
                    // mark as complete
                    service.cache.setComplete(fromUri, true);
                    // set downloaded status
                    service.cache.setStatus(fromUri, CacheState.DOWNLOADED);
                    // AUTOPLAY comes back from the downloader, which got it from download(), so
                    // listeners learn whether playback was requested. It defaults to false when
                    // absent.
                    boolean autoplay = intent.getBooleanExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUTOPLAY", false);
                    service.broadcastDownloaded(fromUri, to_path, autoplay);
                }
            }
            // FILE DOWNLOADING WAS CANCELLED
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.CANCELLED".equals(action)) {
            // get uri from intent
            final String fromUri = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.contains(fromUri)) {
                    // Cancellation changes only the status. The completion flag and path stay as
                    // they were, and no AudioCache broadcast is sent.
                    service.cache.setStatus(fromUri, CacheState.CANCELLED);
                }
            }
            // ERROR OF FILE DOWNLOAD
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.FileDownloader.broadcast.ERROR".equals(action)) {
            final String fromUri = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FROM_URI");
            if (fromUri != null && fromUri.length() > 0) {
                if (service.cache.contains(fromUri)) {
                    service.cache.setStatus(fromUri, CacheState.ERROR);
                    // if our FileDownloader sent an error message along with this broadcast, pass it on
                    String errfile = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.ERROR_MESSAGE");
                    // The ERROR_MESSAGE text, when present, goes out as the FILE extra of the
                    // AudioCache ERROR broadcast through broadcastErrorFile. Otherwise
                    // broadcastError sends FILE as an empty string.
                    if (errfile != null && errfile.length() > 0) {
                        service.broadcastErrorFile(errfile);
                    } else {
                        service.broadcastError();
                    }
                }
            }
        }
    }
}
