package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for AudioCacheService broadcasts.
 */
public class Audio154568$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Package-private, so code in this package can set the owning activity.
     */
    Audio154568 activity;

    /**
     * Receives an intent sent by AudioCacheService; nothing is done with it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
