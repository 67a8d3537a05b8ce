/*
 * Broadcast receiver holding a reference to the list activity; onReceive only reads that reference
 * and changes no state.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160073$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Audio160073 activity;

    public void onReceive(Context context, Intent intent)
    {
		Audio160073 audio160073 = activity;
    }
}
