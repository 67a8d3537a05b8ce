/*
 * When its dialog is cancelled, cancels the running mInfoLoader with interruption allowed, clears
 * mInfoLoader and mGettingTrackInfo, and removes dialog 3.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160063TaskCancelListener implements DialogInterface.OnCancelListener {

	final Audio160063 activity;

	Audio160063TaskCancelListener(Audio160063 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onCancel(DialogInterface dialog) {

		// With no loader set, the cancel does nothing, and dialog 3 is left as it is.
		if (activity.mInfoLoader != null) {
			
			activity.mInfoLoader.cancel(true);
			activity.mInfoLoader = null;
			activity.mGettingTrackInfo = null;
			activity.removeDialog(3);
		}
	}
}
