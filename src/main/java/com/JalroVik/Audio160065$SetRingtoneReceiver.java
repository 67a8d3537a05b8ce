package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for the messages of {@link SetRingtoneService}.
 */
public class Audio160065$SetRingtoneReceiver extends BroadcastReceiver {

    /** Activity to which this {@link BroadcastReceiver} is tied. */
    final Audio160065 activity;
    
    /**
     * Constructor.
     * @param listActivity the activity to tie this receiver to
     */
    public Audio160065$SetRingtoneReceiver(final Audio160065 listActivity) {
        activity = listActivity;
    }
    
    /**
     * Registered for RINGTONE_SET and ERROR in the activity's onStart(). Neither action changes
     * the activity here.
     */
    @Override
    public void onReceive(
                final Context ignore1,
                final Intent intent) {
        
        String action = intent.getAction();
        if (!"com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.JalroVik.SetRingtoneService.ERROR".equals(action);
        }
    }
}
