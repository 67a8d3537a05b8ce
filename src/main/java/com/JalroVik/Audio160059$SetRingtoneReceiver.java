package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR and unregistered in
 * onStop; neither action changes any state.
 */
public class Audio160059$SetRingtoneReceiver extends BroadcastReceiver {

    final Audio160059 activity;

    public Audio160059$SetRingtoneReceiver(Audio160059 player) {
      super();
      activity = player;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
        // Nothing to do once the ringtone is set
      } else if ("com.JalroVik.SetRingtoneService.ERROR".equals(action)) {
        // Errors are not shown here
      }
    }
}
