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
        // The service is stored before loadCache runs, so other code can see it before the cache
        // file has been read.
        screen.audioCacheService = ((AudioCacheService)((ServiceBinder)binder).getService());
        screen.cacheServiceBound = true;
        // Each screen loads its own named cache file.
        screen.audioCacheService.loadCache("Audio154602_cache.dat");
        Audio154602.access$4800();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName)
    {
        // On disconnect the flag is cleared, but audioCacheService is not reset here.
        screen.cacheServiceBound = false;
        Audio154602.access$7800(screen);
        Audio154602.access$4800();
    }
}
