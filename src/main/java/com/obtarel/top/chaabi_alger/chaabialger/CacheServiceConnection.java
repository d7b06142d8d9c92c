/*
 * Connects the activity to the audio cache service. On connect it stores the service, marks it
 * bound, points it at this activity's cache file and starts a CacheStatusTask that reconciles
 * cache states with the playlist. On disconnect it clears the bound flag.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Audio154543 activity;

    CacheServiceConnection(Audio154543 audio) {
        super();
        this.activity = audio;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.audioCacheService = ((AudioCacheService)(((ServiceBinder)binder).getService()));
        this.activity.cacheBound = true;
        // The cache file is switched before the status task is created, so the task starts against
        // this activity's cache.
        this.activity.audioCacheService.switchCache("Audio154543_cache.dat");
        CacheStatusTask task = new CacheStatusTask();
        task.activity = this.activity;
        // The task is kept on the activity so it can still be reached there after this callback
        // returns.
        this.activity.cacheStatusTask = task;
        task.execute();
    }

    /**
     * Clears only the bound flag; the audioCacheService reference is left in place.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheBound = false;
        Audio154543.clearCacheStore(this.activity);
    }
}
