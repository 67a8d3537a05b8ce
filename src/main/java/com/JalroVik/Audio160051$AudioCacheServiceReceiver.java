package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; onReceive takes no action.
 */
public class Audio160051$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio160051 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Cache broadcasts need no update in this activity
    }

}
