/*
 * Cancel listener that acts only while an info loader is set. It cancels the loader with
 * interruption allowed, clears the loader and the pending item, and closes dialog 3.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelTaskOnCancel implements DialogInterface.OnCancelListener {
	
	final Audio160057 activity;
	
	CancelTaskOnCancel(Audio160057 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		if (activity.infoLoader != null) {
			activity.infoLoader.cancel(true);
			activity.infoLoader = null;
			activity.pendingItem = null;
			activity.removeDialog(3);
		}
	}
}
