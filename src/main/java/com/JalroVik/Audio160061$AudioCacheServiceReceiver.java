/*
 * Declares a broadcast receiver with an activity field whose onReceive takes no action for any
 * broadcast.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160061$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio160061 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache broadcasts need no handling here.
	}	
}
