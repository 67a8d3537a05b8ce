/*
 * Seek bar listener that acts only on user drags. The time label always follows the thumb, but the
 * player seeks only when it is playing this activity's playlist.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class Audio160064SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio160064 activity;

	Audio160064SeekBarListener(Audio160064 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean isFromUser) {
		
		// Calls to setProgress made from code arrive with isFromUser false and are ignored, so the
		// progress updater never triggers a seek; a null audioService is ignored too.
		if (isFromUser && activity.audioService != null) {
			if (activity.isPlayingThisPlaylist()) {
				activity.audioService.seekTo(progress);
			}
			activity.setCurrentTime(TimeFormatter.format(progress));
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
	}
}
