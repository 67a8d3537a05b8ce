/*
 * Runnable that swaps dialog 3 for dialog 2 on the activity, filling the track info from the item
 * and its loaded stream result.
 */
package com.JalroVik;

final class ApplyLoadedTrackRunnable implements Runnable {
	
	final Audio160058 audio;
	final AudioItem item;
	final StreamInfo result;
	
	ApplyLoadedTrackRunnable(Audio160058 audio, AudioItem item, StreamInfo result) {
		this.audio = audio;
		this.item = item;
		this.result = result;
	}
	
	@Override
	public void run() {
		// Dialog 3 is closed before dialog 2 opens.
		audio.removeDialog(3);
		audio.showTrackInfo(item, result);
		// Each newly shown track starts scrolled to the top.
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
