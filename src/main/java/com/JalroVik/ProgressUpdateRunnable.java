/*
 * Ticker that copies the audio service's position to the seek bar and time label, then reposts
 * activity.seekTicker after 1000 ms while the service is playing, so the updates stop once
 * playback stops.
 */
package com.JalroVik;

final class ProgressUpdateRunnable implements Runnable {

	final Audio160052 activity;
	
	ProgressUpdateRunnable(Audio160052 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {

		int position;

		if (activity.audioService != null) {
	
			if (activity.seekBar != null) {
				
				position = activity.audioService
						.getPosition();
	
				// A position of -1 shows the label as 0:00.
				if (position != -1) {
					activity.seekBar
							.setProgress(position);
					activity
							.setTimeCurrent(TimeFormatter.format(position));
				} else {
					activity.seekBar
							.setProgress(position);
					activity.setTimeCurrent("0:00");
				}
	
				/* continue ticker */
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(
							activity.seekTicker, 1000);
				}
			}
	
		}

	}
}
