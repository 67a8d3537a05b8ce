/*
 * Runnable that removes dialog 3 and reports the track info failure with a long toast built from
 * unable_to_get_track_info.
 */
package com.JalroVik;

import android.widget.Toast;

final class ShowTrackErrorRunnableAlt implements Runnable {
	
	final Audio160058 activity;
	
	ShowTrackErrorRunnableAlt(Audio160058 activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		activity.removeDialog(3);
		Toast toast = Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
