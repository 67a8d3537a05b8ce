/*
 * Broadcast receiver that, on each broadcast, only copies its activity field into a local and
 * changes no state.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160056$AudioCacheServiceReceiver extends BroadcastReceiver {

	Audio160056 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio160056 tempActivity = activity;
	}

}
