/*
 * Click listener that sets the activity's showingTrackInfo flag to false for any button of its
 * dialog, since the which argument is ignored.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160063BusyClickListener implements DialogInterface.OnClickListener {

	final Audio160063 activity;

	Audio160063BusyClickListener(Audio160063 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onClick(DialogInterface dialog, int which) {

		activity.showingTrackInfo = false;
	}
}
