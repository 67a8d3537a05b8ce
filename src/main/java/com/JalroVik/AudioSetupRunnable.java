package com.JalroVik;

final class AudioSetupRunnable implements Runnable {
	final Audio160050 audio;
	final AudioItem item;
	final StreamInfo state;
	
	AudioSetupRunnable(final Audio160050 audio, final AudioItem item, 
			final StreamInfo state) {
		this.audio = audio;
		this.item = item;
		this.state = state;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown. Stream info and controls are updated
		// before playback of the item's source begins.
		audio.removeDialog(3);
		audio.applyStreamInfo(item, state);
		audio.refreshControls();
		audio.showingTrackInfo = true;
		audio.showDialog(2);
		audio.playSource(this.item.getSource());
	}
}
