/*
 * A receiver the activity registers in onStart for the cache service broadcasts; its onReceive
 * takes no action on them.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154553$AudioCacheServiceReceiver extends BroadcastReceiver {
    Audio154553 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
