/*
 * Runnable built with an item and its StreamInfo: run passes both to showTrackInfo, sets
 * trackInfoScrollY to 0 so the info view starts at the top, and sets showingTrackInfo before
 * dialog 2 opens.
 */
package com.JalroVik;

final class Audio160064PlayRunnable implements Runnable {

	final Audio160064 activity;
	final AudioItem item;
	final StreamInfo result;

	Audio160064PlayRunnable(Audio160064 activity, AudioItem item, StreamInfo result) {
		this.activity = activity; 
		this.item = item;
		this.result = result;
	};

	@Override
	public final void run() {

		// Swaps busy dialog 3 for info dialog 2.
		activity.removeDialog(3);
		activity.showTrackInfo(item, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
