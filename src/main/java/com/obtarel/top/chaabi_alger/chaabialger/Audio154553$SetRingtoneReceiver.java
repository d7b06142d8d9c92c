/*
 * Receives SetRingtoneService's success and error broadcasts for the activity, which registers it
 * in onStart; both actions are recognised, but neither branch acts on the activity it holds.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154553$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio154553 activity;

    public Audio154553$SetRingtoneReceiver(Audio154553 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
