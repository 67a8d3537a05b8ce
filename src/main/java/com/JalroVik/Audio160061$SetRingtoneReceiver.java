/*
 * Listens for the success and error actions of the ringtone-setting service on behalf of the
 * activity that registers it in onStart; both branches are empty, so neither broadcast changes
 * anything.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160061$SetRingtoneReceiver extends BroadcastReceiver {
	final Audio160061 activity;
	
	public
	Audio160061$SetRingtoneReceiver(Audio160061 audio) {
		activity = audio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// No feedback is shown for either result.
		if ("com.JalroVik.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.JalroVik.SetRingtoneService.ERROR".equals(action)) {
		}
		
	}	
}
