/*
 * Cancel listener that sets the activity's showingTrackInfo flag to false whenever its dialog is
 * cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160064BusyCancelListener implements DialogInterface.OnCancelListener {

	final Audio160064 activity;

	Audio160064BusyCancelListener(Audio160064 activity) {
		this.activity = activity; 
	}

	@Override
	public final void onCancel(DialogInterface dialog) {

		activity.showingTrackInfo = false;
	}
}
