/*
 * Binding callback for AudioCacheService: on connect it stores the service, marks it bound,
 * switches to this screen's cache file and starts a CacheSyncTask for the activity; on disconnect
 * it clears the bound flag and cacheStore.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** The screen's connection to the cache service: switches it to this screen's cache file and reconciles the cache with the playlist. */
final class PlaylistConnection implements ServiceConnection {
    final Audio154568 activity;

    PlaylistConnection(Audio154568 audio) {
        this.activity = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.cacheBound = true;
        // The cache is switched before the sync task starts, so the task works on this screen's
        // file.
        this.activity.audioCacheService.switchCache("Audio154568_cache.dat");
        CacheSyncTask task = new CacheSyncTask();
        task.screen = this.activity;
        this.activity.cacheSyncTask = task;
        task.execute();
    }

    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        this.activity.cacheStore = null;
    }
}
