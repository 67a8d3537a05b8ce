/*
 * Closes dialog 3, applies the loaded StreamInfo to the Audio160053 activity via applyStreamInfo,
 * resets the saved scroll to the top and shows dialog 2 with showingTrackInfo set.
 */
package com.JalroVik;

final class LiteTrackLoadRunnable implements Runnable {

	final Audio160053 activity;
	final AudioItem track;
	final StreamInfo callback;
	
	LiteTrackLoadRunnable(Audio160053 activity, AudioItem track, StreamInfo callback) {
		this.activity = activity;
		this.track = track;
		this.callback = callback;
	}

	@Override
	public final void run() {

		activity.removeDialog(3);

		Audio160053.applyStreamInfo(activity, track, callback);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity
				.showDialog(2);

	}

}
