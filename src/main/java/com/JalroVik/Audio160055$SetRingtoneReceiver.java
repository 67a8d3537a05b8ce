/*
 * Broadcast receiver for the set-ringtone service's result and error actions, registered by the
 * activity in onStart. It keeps the activity given to its constructor and reads each intent's
 * action.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160055$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Audio160055 activity;

	public Audio160055$SetRingtoneReceiver(Audio160055 activity) {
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
