package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives the <code>AudioCacheService</code> broadcasts. */
public class Audio160054$AudioCacheServiceReceiver 
        extends BroadcastReceiver {

    /**
     * The activity the broadcasts relate to. onReceive does not use it.
     */
    Audio160054 activity;
    
    /** Processes the broadcast; currently nothing is done with it. */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
