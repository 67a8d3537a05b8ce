/*
 * Receives the ringtone service's result broadcasts for the activity that creates it; onReceive
 * compares the action with the RINGTONE_SET and ERROR names but changes no state.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160073$SetRingtoneReceiver extends BroadcastReceiver
{

    public Audio160073$SetRingtoneReceiver(Audio160073 activity)
    {
    	this.activity = activity;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (!"com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action))
		{
			"com.JalroVik.SetRingtoneService.ERROR".equals(action);
		}
    }
    
    final Audio160073 activity;
}
