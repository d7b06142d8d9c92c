/*
 * Handles the cache service binding for Audio154553. Once connected, it points the service at this
 * activity's own cache file and then starts a BackgroundTask. The task gets the playlist, audio
 * service and cache service the activity holds at that moment, plus isCached as a callback.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/** Binds Audio154553 to the audio cache service. */
final class CacheServiceConnection2 implements ServiceConnection {
    final Audio154553 activity;
    CacheServiceConnection2(Audio154553 a) { activity = a; }
    @Override public final void onServiceConnected(ComponentName className, IBinder service) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        activity.cacheBound = true;
        // This must come before the task starts, so every lookup the task makes reads this
        // activity's cache file rather than another activity's.
        activity.cacheService.switchCache("Audio154553_cache.dat");
        BackgroundTask task = new BackgroundTask();
        task.activity = activity;
        task.playlist = activity.playlist;
        // This is whatever audioService holds now, which can still be null if the playback binding
        // has not connected yet.
        task.audioService = activity.audioService;
        task.cacheService = activity.cacheService;
        task.cached = activity::isCached;
        activity.task = task;
        task.execute();
    }
    /**
     * Clears cacheBound and cacheStore only. The cacheService field keeps its last reference.
     */
    @Override public final void onServiceDisconnected(ComponentName className) { activity.cacheBound = false; activity.cacheStore = null; }
}
