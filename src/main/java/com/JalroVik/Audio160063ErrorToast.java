/*
 * Runnable that removes managed dialog 3 from the activity and then shows the
 * unable_to_get_track_info message as a long toast.
 */
package com.JalroVik;

import android.widget.Toast;

final class Audio160063ErrorToast implements Runnable {

	final Audio160063 activity;

	Audio160063ErrorToast(Audio160063 activity) {
		this.activity = activity; 
	};

	@Override
	public final void run() {

		activity.removeDialog(3);
		Toast.makeText(activity, R.string.unable_to_get_track_info,
				Toast.LENGTH_LONG).show();
	}
}
