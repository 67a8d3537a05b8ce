/*
 * Broadcast receiver holding the player activity; onReceive reads that reference and changes no
 * state.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio160075$AudioCacheServiceReceiver extends BroadcastReceiver {
	Audio160075 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
		Audio160075 activity = this.activity;
	}
}
