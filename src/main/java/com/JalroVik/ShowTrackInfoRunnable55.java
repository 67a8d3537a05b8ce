package com.JalroVik;

final class ShowTrackInfoRunnable55 implements Runnable {
	final Audio160055 audio;
	final AudioItem item;
	final StreamInfo state;
	
	ShowTrackInfoRunnable55(final Audio160055 audio, final AudioItem item, 
			final StreamInfo state) {
		this.audio = audio;
		this.item = item;
		this.state = state;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown with the stream info.
		audio.removeDialog(3);
		audio.setTrackInfo(item, state);
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
