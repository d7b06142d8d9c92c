/*
 * Handles the cache service binding for Audio154551. On connect, it switches the service to this
 * activity's cache file. It then starts a RefreshCacheStatusTask that reads the playlist and
 * services from the activity when it runs, and stores the task in m_refreshTask.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Audio154551 to the audio cache service. */
final class LegacyCacheServiceConnection implements ServiceConnection {
    final Audio154551 activity;
    LegacyCacheServiceConnection(Audio154551 a) { activity = a; }
    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        // The switch has to happen before the refresh task runs, or the task would check items
        // against another cache file.
        activity.cacheService.switchCache("Audio154551_cache.dat");
        RefreshCacheStatusTask task = new RefreshCacheStatusTask();
        task.activity = activity;
        activity.m_refreshTask = task;
        task.execute();
    }
    @Override public final void onServiceDisconnected(ComponentName className) {
        activity.cacheBound = false; activity.m_cacheStore = null;
    }
}
