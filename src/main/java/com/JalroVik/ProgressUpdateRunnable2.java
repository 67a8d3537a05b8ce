/*
 * Runnable that copies the service's playback position to the seek bar and the time label. It
 * posts progressUpdater again every second while the service reports playing.
 */
package com.JalroVik;

final class ProgressUpdateRunnable2 implements Runnable {
	
	final Audio160058 audio;
	
	ProgressUpdateRunnable2(Audio160058 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.audioService != null) {
			if (audio.seekBar != null) {
				int position = audio.audioService.getPosition();
				if (position != -1) {
					audio.seekBar.setProgress(position);
					audio.setCurrentTime(TimeFormatter.format(position));
				} else {
					// A position of -1 is still passed to the bar, and the label shows 0:00.
					audio.seekBar.setProgress(position);
					audio.setCurrentTime("0:00");
				}
				// run again in one second while playing
				if (audio.audioService.isPlaying()) {
					// This posts the runnable held in progressUpdater. Once playback stops, the
					// chain ends until something posts that runnable again.
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
		}
	}
}
