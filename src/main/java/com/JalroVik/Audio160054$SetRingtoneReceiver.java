package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles "ringtone set" (and failure) broadcasts. */
public class Audio160054$SetRingtoneReceiver extends 
        BroadcastReceiver {

    /** Our activity. */
    final Audio160054 activity;
    
    /**
     * Constructor.
     * @param theActivity Our current activity.
     */
    public Audio160054$SetRingtoneReceiver(Audio160054 theActivity) {
        super();
        // Registered in onStart and unregistered in onStop.
        activity = theActivity;
    }

    /** Handles the set ringtone broadcast. */
    @Override
    public void onReceive(Context context, Intent intent) {
    
        String action = intent.getAction();
        
        // The success and error broadcasts are both accepted and end here, with no message shown.
        if ("com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {

            return;
            
        }
        
        if ("com.JalroVik.SetRingtoneService.ERROR".equals(action)) {
            
            return;
            
        }
    }
}
