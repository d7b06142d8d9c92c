/*
 * Receives the audio cache broadcasts that the screen registers it for and ignores them; whoever
 * registers it must set the activity field.
 */
package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio154604$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio154604 activity;
	
	@Override
	public void onReceive( final Context context, final Intent intent ) {
		// Cache broadcasts need no handling here.
	}
}
