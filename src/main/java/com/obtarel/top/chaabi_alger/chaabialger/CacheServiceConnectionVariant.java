/*
 * Binds an Audio154602 screen to the audio cache service. On connect it stores the service, sets
 * cacheBound, loads that screen's cache file and starts a CacheRefreshTask aimed at the screen. On
 * disconnect it clears cacheBound and cancels that task.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionVariant implements ServiceConnection {
    final Audio154602 screen;

    CacheServiceConnectionVariant(Audio154602 audio)
    {
        screen = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        screen.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        screen.cacheBound = true;
        screen.audioCacheService.loadCache("Audio154602_cache.dat");
        CacheRefreshTask task = new CacheRefreshTask();
        task.activity = screen;
        // The screen keeps the task so that a later disconnect can cancel it.
        screen.cacheRefreshTask = task;
        task.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        screen.cacheBound = false;
        if (screen.cacheRefreshTask != null) {
            screen.cacheRefreshTask.cancel(true);
            screen.cacheRefreshTask = null;
        }
    }
}
