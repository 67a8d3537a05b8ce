/*
 * When its dialog is cancelled, cancels the running infoTask with interruption allowed, clears
 * infoTask and pendingItem, and removes dialog 3; with no task set it does nothing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160064TaskCancelListener implements DialogInterface.OnCancelListener {

	final Audio160064 activity;

	Audio160064TaskCancelListener(Audio160064 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onCancel(DialogInterface dialog) {

		if (activity.infoTask != null) {
			
			activity.infoTask.cancel(true);
			activity.infoTask = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
