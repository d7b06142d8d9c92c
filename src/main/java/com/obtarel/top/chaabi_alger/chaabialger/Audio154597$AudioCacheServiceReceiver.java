package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives audio caching service sent broadcasts.
 */
public class Audio154597$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Every broadcast received is ignored, and no field of the activity is touched.
     */
    Audio154597 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing to handle
    }
}
