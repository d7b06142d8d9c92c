/*
 * Receives the ringtone service's success and error broadcasts for the activity that onStart()
 * registers it with. It tells the two apart by the intent's action, and onStop() unregisters it.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154543$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio154543 activity;

	public Audio154543$SetRingtoneReceiver(Audio154543 audio) {
		super();
		activity = audio;
	}

	@Override
    public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
        // Neither result is reported to the user.
        if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET".equals(action)) {

        } else if ("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR".equals(action)) {

        }
	}
}
