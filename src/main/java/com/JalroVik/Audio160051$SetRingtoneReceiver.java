/*
 * Receives the result broadcasts of SetRingtoneService while Audio160051 is started: it is
 * registered in onStart and unregistered in onStop, and both the success and the error action
 * leave the screen unchanged.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160051$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio160051 activity;

    public Audio160051$SetRingtoneReceiver(Audio160051 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
            // Ringtone was set; nothing to update
        } else if ("com.JalroVik.SetRingtoneService.ERROR".equals(action)) {
            // Setting the ringtone failed; nothing to update
        }
    }

}
