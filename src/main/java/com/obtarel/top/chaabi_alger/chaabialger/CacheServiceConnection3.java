/*
 * Binds an Audio154597 screen to the audio cache service. On connect it stores the service, marks
 * it bound, loads that screen's cache file and starts a CacheSyncTaskVariant against the screen.
 * On disconnect it clears the flag and cancels that task.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
    final Audio154597 screen;

    CacheServiceConnection3(Audio154597 audio)
    {
        screen = audio;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder)
    {
        screen.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        screen.cacheServiceBound = true;
        screen.audioCacheService.loadCache("Audio154597_cache.dat");
        CacheSyncTaskVariant task = new CacheSyncTaskVariant();
        task.screen = screen;
        screen.cacheSyncTask = task;
        task.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        screen.cacheServiceBound = false;
        if (screen.cacheSyncTask != null) {
            // cancel(true) may interrupt a running background pass, and nulling the field lets a
            // later connect install a fresh task.
            screen.cacheSyncTask.cancel(true);
            screen.cacheSyncTask = null;
        }
    }
}
