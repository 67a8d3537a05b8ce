package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} for events of the 
 * {@link AudioCacheService}, used by the {@link Audio160065} activity.
 */
public class Audio160065$AudioCacheServiceReceiver
        extends BroadcastReceiver {

    /** The {@link Audio160065} activity using this receiver. */
    Audio160065 activity;
    
    @Override
    public void onReceive(
            final Context context,
            final Intent intent
            ) {
        Audio160065 localActivity = activity;
    }

}
