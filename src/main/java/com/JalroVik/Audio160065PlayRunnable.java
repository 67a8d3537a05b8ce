package com.JalroVik;

final class Audio160065PlayRunnable implements Runnable {

	final Audio160065 activity;
	final AudioItem item;
	final StreamInfo result;

	Audio160065PlayRunnable(Audio160065 activity, AudioItem item, StreamInfo result) {
		this.activity = activity; 
		this.item = item;
		this.result = result;
	};

	@Override
	public final void run() {

		// Swaps busy dialog 3 for info dialog 2 after filling the info fields and resetting the
		// scroll.
		activity.removeDialog(3);
		activity.showTrackInfo(item, result);
		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
