package com.obtarel.top.chaabi_alger.chaabialger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Listens for SetRingtoneService broadcasts.
 */
public class Audio154568$SetRingtoneReceiver extends BroadcastReceiver {

    /**
     * The activity registers this receiver in onStart and unregisters it in onStop.
     */
    final Audio154568 activity;

    /**
     * Constructor
     *
     * @param activity
     */
    public Audio154568$SetRingtoneReceiver(Audio154568 activity) {
        super();
        this.activity = activity;
    }

    /**
     * Receives an intent sent by SetRingtoneService; nothing is done with it.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only RINGTONE_SET and ERROR pass the filter registered in onStart.
        String action = intent.getAction();
        if("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if("com.obtarel.top.chaabi_alger.chaabialger.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
