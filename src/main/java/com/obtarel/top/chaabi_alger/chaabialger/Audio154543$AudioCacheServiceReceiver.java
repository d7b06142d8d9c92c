/*
 * Receives the cache service's download, delete, status and error broadcasts that
 * Audio154543.onStart() registers it for, and holds that activity in its field.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154543$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio154543 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
