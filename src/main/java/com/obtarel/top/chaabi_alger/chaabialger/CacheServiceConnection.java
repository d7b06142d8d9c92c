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

    /**
     * Points the cache service at this activity's cache file as soon as it binds.
     */
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        this.activity.cacheService = ((AudioCacheService)(((ServiceBinder)binder).getService()));
        this.activity.cacheServiceBound = true;
        this.activity.cacheService.switchCache("Audio154543_cache.dat");
        Audio154543.access$4800();
    }

    /**
     * Clears only the bound flag; the cacheService reference is left in place.
     */
    public final void onServiceDisconnected(ComponentName name) {
        this.activity.cacheServiceBound = false;
        Audio154543.access$7800(this.activity);
        Audio154543.access$4800();
    }
}
