/*
 * Receives the cache service broadcasts that the activity registers it for in onStart, and takes
 * no action on any of them.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154602$AudioCacheServiceReceiver
    extends BroadcastReceiver
{

    Audio154602 activity;

    public void onReceive(Context context, Intent intent)
    {
    }
}
