package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for audio cache broadcasts; they are currently ignored.
 */
public class Audio160059$AudioCacheServiceReceiver extends BroadcastReceiver {

    Audio160059 parent;

    /**
     * Accepts every intent without reading its action or extras.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
      // Cache broadcasts need no handling here
    }
}
