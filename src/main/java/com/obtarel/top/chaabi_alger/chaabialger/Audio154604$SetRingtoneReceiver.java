/*
 * Receives ringtone-service broadcasts for the activity passed to its constructor and takes no
 * action on them.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154604$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio154604 activity;
    public Audio154604$SetRingtoneReceiver(Audio154604 activity) {
        this.activity = activity;
    }
    /**
     * Ringtone broadcasts need no handling here.
     */
    @Override
	public void onReceive( Context context, Intent intent ) {
	}	
}
