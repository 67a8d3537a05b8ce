/*
 * Shows the track info dialog for one item, after storing the item with its stream info and
 * resetting the saved scroll position.
 */
package com.JalroVik;

final class Audio160069TrackInfoRunnable implements Runnable {
	final Audio160069 audio;
	final AudioItem item;
	final StreamInfo state;
	
	Audio160069TrackInfoRunnable(final Audio160069 audio, final AudioItem item, 
			final StreamInfo state) {
		this.audio = audio;
		this.item = item;
		this.state = state;
	}
	
	@Override
	public final void run() {
		// Dialog 3 is removed before dialog 2 is shown with the stream info.
		audio.removeDialog(3);
		Audio160069.storeTrackInfo(audio, item, state);
		Audio160069.resetTrackInfoScroll(audio);
		// The dialog's OK and cancel listeners clear this flag again.
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
