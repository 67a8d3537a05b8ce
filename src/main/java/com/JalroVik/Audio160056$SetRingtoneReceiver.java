/*
 * Listens for the ringtone service's success and error broadcasts; both branches are empty, so
 * receiving either one changes nothing on screen.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160056$SetRingtoneReceiver extends BroadcastReceiver {

	final Audio160056 activity;

	public Audio160056$SetRingtoneReceiver(Audio160056 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.JalroVik.SetRingtoneService.ERROR".equals(action)) {
		}
	}

}
