/*
 * Receives results from the ringtone-setting service for the player activity; onReceive compares
 * the action with the RINGTONE_SET and ERROR actions and updates nothing either way.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160075$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio160075 activity;

	public Audio160075$SetRingtoneReceiver(Audio160075 activity) {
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
