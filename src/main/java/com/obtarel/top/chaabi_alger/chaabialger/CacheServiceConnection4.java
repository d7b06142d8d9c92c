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

    public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
        activity.cacheService = (AudioCacheService) ((ServiceBinder) ibinder).getService();
        activity.serviceConnected = true;
        // The cache loads from a fixed file name right after binding, before views refresh.
        activity.cacheService.loadCache("Audio154604_cache.dat");
        Audio154604.refreshViews();
    }

    public final void onServiceDisconnected(ComponentName componentname) {
        activity.serviceConnected = false;
        // Clears the flag first, lets the activity react, then refreshes views.
        Audio154604.onCacheDisconnected(activity);
        Audio154604.refreshViews();
    }
}
