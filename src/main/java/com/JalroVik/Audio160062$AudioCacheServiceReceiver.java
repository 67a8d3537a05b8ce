/*
 * Receiver for audio cache broadcasts tied to the list activity; onReceive ignores every intent,
 * so receiving one changes nothing.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160062$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio160062 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}
}
