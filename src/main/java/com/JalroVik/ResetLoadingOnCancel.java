/*
 * Cancel listener that clears the activity's showingTrackInfo flag when the dialog is cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ResetLoadingOnCancel implements DialogInterface.OnCancelListener {
	
	final Audio160057 activity;
	
	ResetLoadingOnCancel(Audio160057 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showingTrackInfo = false;
	}
}
