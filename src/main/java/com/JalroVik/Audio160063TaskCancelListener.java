package com.JalroVik;

import android.content.DialogInterface;

final class Audio160063TaskCancelListener implements DialogInterface.OnCancelListener {

	final Audio160063 activity;

	Audio160063TaskCancelListener(Audio160063 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onCancel(DialogInterface dialog) {

		// Acts only when a loader exists. cancel(true) may interrupt its worker thread before the
		// info fields are cleared and dialog 3 is removed.
		if (activity.infoLoader != null) {
			
			activity.infoLoader.cancel(true);
			Audio160063.clearTrackInfo(activity);
			Audio160063.resetTrackInfo(activity);
			activity.removeDialog(3);
		}
	}
}
