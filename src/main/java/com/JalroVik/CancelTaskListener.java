/*
 * When the dialog is cancelled, cancels a running infoLoadTask with true, clears it and
 * pendingItem, and removes dialog 3; nothing happens if no task is pending.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

	final Audio160052 activity;
	
	CancelTaskListener(Audio160052 activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

		if (activity.infoLoadTask != null) {
			activity.infoLoadTask.cancel(true);
			activity.infoLoadTask = null;
			activity.pendingItem = null;
			activity
					.removeDialog(3);
		}

	}

}
