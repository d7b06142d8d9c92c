/*
 * Reacts to the end of a cache save that AudioCacheService.saveCache started, then runs any load
 * that switchCache queued in pendingLoad. Only broadcasts whose filename equals
 * service.savingFileName are accepted. All three outcomes (saved, cancelled, error) end the save
 * the same way: rebroadcast, clear saving, reset savingFileName, then start the pending load. This
 * order is what makes a switch save the old cache before the new one is read. For example,
 * switchCache("b.dat") while "a.dat" is current sets pendingLoad to "b.dat" and saves "a.dat";
 * only the broadcast for "a.dat" then triggers loadCache("b.dat").
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles cache store service (AudioCacheSaver) broadcasts.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheService$AudioCacheSaverReceiver(final AudioCacheService service) {
        this.service = service;
    }

    /**
     * Handles AudioCacheSaver broadcasts.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();

        // CACHE SAVED
        if ("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastSaved(filename);
                service.saving = false;
                // This is reset before the pending load starts, so saveCache accepts this filename
                // again on a later save.
                service.savingFileName = "";
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);  // load pending cache
                    // loadCache clears pendingLoad itself when it starts that file. This line also
                    // clears it when loadCache refuses, for example because the same filename is
                    // already loading.
                    service.pendingLoad = "";
                }
            }
            // CACHE CANCELED
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                // broadcast cancellation
                service.broadcastCancelled(filename);
                service.saving = false;
                service.savingFileName = "";
                // A cancelled save still releases the queued load, so the switch goes ahead even
                // though the old cache was not written.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);  // load pending cache
                    service.pendingLoad = "";
                }
            }
            // ERROR OF AUDIO CACHE SAVER
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.AudioCacheSaver.broadcast.ERROR".equals(action)) {
            final String filename = intent.getStringExtra("com.obtarel.top.chaabi_alger.chaabialger.extra.FILENAME");
            if (filename != null && filename.equals(service.savingFileName)) {
                service.broadcastError();
                service.saving = false;
                service.savingFileName = "";
                // An error ends the save the same way, so a queued switch is never left waiting
                // after a failed save.
                if (service.pendingLoad != null && service.pendingLoad.length() > 0) {
                    service.loadCache(service.pendingLoad);  // load pending cache
                    service.pendingLoad = "";
                }
            }
        }
    }
}
