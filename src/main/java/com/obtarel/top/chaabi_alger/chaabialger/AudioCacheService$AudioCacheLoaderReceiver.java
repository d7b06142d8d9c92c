/*
 * Reacts to the results of a cache load that AudioCacheService.loadCache started, and writes the
 * outcome straight into the service's package-visible fields. A broadcast counts only when its
 * filename equals service.loadingFileName, so results for a load that was replaced or never
 * started are ignored. On success it installs the received map as the service cache, attaches a
 * MapListener and rebroadcasts LOADED. On cancellation or error it only rebroadcasts. Each
 * accepted outcome clears loading and resets loadingFileName to empty, which lets loadCache accept
 * that same filename again.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles cache store service (AudioCacheLoader) broadcasts.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
    /**
     * The owning service; this receiver changes its loading state and cache and calls its
     * broadcast helpers.
     */
    final AudioCacheService service;

    public AudioCacheService$AudioCacheLoaderReceiver(final AudioCacheService service) {
        this.service = service;
    }

    /**
     * Handles AudioCacheLoader broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        // CACHE LOADED
        if ("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
            // The null check covers intents without a FILENAME extra. A different name means the
            // result belongs to a load other than the one in progress.
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.cacheFileName = filename;
                // get current cache from intent
                service.cache = (AudioCacheMap) intent.getParcelableExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.AUDIO_CACHE");
                // When the loaded file was also queued by switchCache, clearing pendingLoad stops
                // the saver receiver from starting the same load again when a save ends.
                if (filename.equals(service.pendingLoad)) {
                    service.pendingLoad = "";  // clear 'pendingLoad', it already loaded
                }
                // The newly installed map needs its own MapListener, as onCreate gives the first
                // map, so that its changes keep reaching the service.
                service.cache.setListener(new MapListener(service));
                service.broadcastLoaded(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
            // CACHE CANCELED
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                // broadcast cancellation
                service.broadcastCancelled(filename);
                service.loading = false;
                service.loadingFileName = "";
            }
            // ERROR OF AUDIO CACHE LOADER
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheLoader.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
            if (filename != null && filename.equals(service.loadingFileName)) {
                service.broadcastError();
                service.loading = false;
                service.loadingFileName = "";
            }
        }
    }
}
