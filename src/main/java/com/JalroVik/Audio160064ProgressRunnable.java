/*
 * Seek bar updater: each run copies the player position into seekBar and the time label. It
 * reposts progressUpdater after 1000 ms only while the player is playing, so the updates stop once
 * playback stops.
 */
package com.JalroVik;

final class Audio160064ProgressRunnable implements Runnable {

	final Audio160064 activity;

	Audio160064ProgressRunnable(Audio160064 activity) {
		this.activity = activity; 
	};

	@Override
	public final void run() {

		if (activity.audioService != null) {
			
			if (activity.seekBar != null) {
			
				int currentPosition = activity.audioService.getPosition();
				
				// A position of -1 is still passed to the seek bar as it is, but the label shows
				// 0:00 instead of a formatted -1.
				if (currentPosition != -1) {
					
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime(TimeFormatter.format(currentPosition));
					
				} else {
					
					activity.seekBar.setProgress(currentPosition);
					activity.setCurrentTime("0:00");
	
				}
	
				if (activity.audioService.isPlaying()) {
					activity.seekBar.postDelayed(activity.progressUpdater, 1000);
				}
			}
		}
	}
}
