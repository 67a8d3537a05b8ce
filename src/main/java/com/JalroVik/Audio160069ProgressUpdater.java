package com.JalroVik;

final class Audio160069ProgressUpdater implements Runnable {
	final Audio160069 audio;
	
	Audio160069ProgressUpdater(final Audio160069 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.audioService != null)
			if (audio.seekBar != null) {
				final int progress = audio.audioService.getPosition();
				// A position of -1 means none is available, and the label shows 0:00.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);			
					audio.setCurrentTime(Audio160069.formatTime(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}
				// Reschedules only while playing, so the loop stops by itself when playback stops.
				// A null seek bar is not rescheduled.
				if (audio.audioService.isPlaying()) {
					// reschedule once a second while playback continues
					audio.seekBar.postDelayed(audio.progressUpdater, 1000L);
				}
			}
	}
}
