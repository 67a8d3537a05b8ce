/*
 * Broadcast receiver type holding an Audio160055 field; its onReceive handler takes no action.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160055$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	Audio160055 activity;
	
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
