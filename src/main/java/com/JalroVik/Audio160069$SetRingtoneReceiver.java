/*
 * Receiver that the activity registers for the ringtone service's set and error broadcasts; it
 * keeps the activity it was built with, and onReceive only compares the incoming action with those
 * two names.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160069$SetRingtoneReceiver extends BroadcastReceiver {
    final Audio160069 activity;

    public Audio160069$SetRingtoneReceiver(Audio160069 activity) {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (!"com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
            "com.JalroVik.SetRingtoneService.ERROR".equals(action);
        }
    }
}
