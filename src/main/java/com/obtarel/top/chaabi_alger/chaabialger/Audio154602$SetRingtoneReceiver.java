/*
 * Registered by the activity in onStart for SetRingtoneService's RINGTONE_SET and ERROR
 * broadcasts. Both actions are matched, but neither branch changes any state.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154602$SetRingtoneReceiver
    extends BroadcastReceiver
{

    final Audio154602 activity;

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET".equals(action))
        {
        }
        else if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR".equals(action))
        {
        }
    }

    /**
     * The activity passes itself in from onStart.
     */
    public Audio154602$SetRingtoneReceiver(Audio154602 audio154602)
    {
        super();
        activity = audio154602;
    }
}
