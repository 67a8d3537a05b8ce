/*
 * Listens for the ringtone service's RINGTONE_SET and ERROR broadcasts on behalf of the list
 * activity; onReceive tests the action against both names but changes no state and shows nothing.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160062$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio160062 activity;

	public Audio160062$SetRingtoneReceiver(Audio160062 activity) {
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
