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

		// Swaps busy dialog 3 for info dialog 2 after resetting the info fields, then starts
		// loading the track URL.
		activity.removeDialog(3);
		Audio160065.showTrackInfo(activity, item, result);
		Audio160065.resetTrackInfo(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio160065.startTrackLoad(activity, item.getUrl());
	}
}
