/*
 * Listens for the set-ringtone service's RINGTONE_SET and ERROR broadcasts while the activity is
 * started; onReceive only compares the action and changes neither the activity nor the screen.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Receives broadcasts from the set ringtone service
//
public class Audio160050$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio160050 activity;

    public Audio160050$SetRingtoneReceiver(Audio160050 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!"com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.JalroVik.SetRingtoneService.ERROR".equals(action);
        }
    }
}
