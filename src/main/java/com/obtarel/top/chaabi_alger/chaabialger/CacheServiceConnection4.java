package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Cache service connection4 for audio cache
final class CacheServiceConnection4 implements ServiceConnection {
    final Audio154604 activity;

    CacheServiceConnection4(Audio154604 owner) {
        activity = owner;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        activity.cacheBound = true;
        // The cache loads from a fixed file name right after binding, then its entries are reconciled with the playlist.
        activity.cacheService.loadCache("Audio154604_cache.dat");
        BackgroundTask task = new BackgroundTask();
        task.activity = activity;
        task.playlist = activity.playlist;
        task.audioService = activity.audioService;
        task.cacheService = activity.cacheService;
        task.cached = activity::isCached;
        activity.prefetchTask = task;
        task.execute();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.cacheBound = false;
        // Clears the flag first, then stops the cache reconciliation and drops the service.
        if (activity.prefetchTask != null) {
            activity.prefetchTask.cancel(true);
            activity.prefetchTask = null;
        }
        activity.cacheService = null;
    }
}
