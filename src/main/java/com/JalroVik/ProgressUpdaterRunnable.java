package com.JalroVik;

final class ProgressUpdaterRunnable implements Runnable {
	final Audio160055 audio;
	
	ProgressUpdaterRunnable(final Audio160055 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.mBoundService != null)
			if (audio.seekBar != null) {
				final int progress = audio.mBoundService.getPosition();
				// A position of -1 means none is available, and the label shows 0:00.
				if (progress != -1) {
					audio.seekBar.setProgress(progress);			
					audio.setCurrentTime(TimeFormatter.format(progress));
				} else {
					audio.seekBar.setProgress(progress);
					audio.setCurrentTime("0:00");
				}
				// Reschedules only while playing, so the loop stops by itself when playback stops.
				// A null seek bar is not rescheduled.
				if (audio.mBoundService.isPlaying()) {
					// reschedule once a second while playback continues
					audio.seekBar.postDelayed(audio.mUpdateProgress, 1000L);
				}
			}
	}
}
