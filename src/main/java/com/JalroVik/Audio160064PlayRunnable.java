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

		// Swaps busy dialog 3 for info dialog 2, then starts loading the track URL.
		activity.removeDialog(3);
		Audio160064.showTrackInfo(activity, item, result);
		Audio160064.prepareInfoDialog(activity);
		activity.showingTrackInfo = true;
		activity.showDialog(2);
		Audio160064.startTrackLoad(activity, item.getUrl());
	}
}
