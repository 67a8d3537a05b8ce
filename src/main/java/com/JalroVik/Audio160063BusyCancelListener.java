/*
 * Cancel listener that sets the activity's showingTrackInfo flag to false whenever its dialog is
 * cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160063BusyCancelListener implements DialogInterface.OnCancelListener {

	final Audio160063 activity;

	Audio160063BusyCancelListener(Audio160063 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onCancel(DialogInterface dialog) {

		activity.showingTrackInfo = false;
	}
}
