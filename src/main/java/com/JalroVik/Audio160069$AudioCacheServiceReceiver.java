/*
 * Broadcast receiver kept with a reference to the Audio160069 activity; when a broadcast arrives
 * it only queries that activity's static cache-tracking setting.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160069$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio160069 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Audio160069.isCacheTrackingEnabled();
    }
}
