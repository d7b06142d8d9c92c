/*
 * Receives the ringtone service's success and error broadcasts while the activity is started;
 * neither action changes the activity.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives set ringtone broadcasts.
 */
public class Audio154597$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio154597 activity;

    public Audio154597$SetRingtoneReceiver(Audio154597 audio154597) {
        this.activity = audio154597;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Both actions are matched, but each branch is empty.
        if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
