/*
 * Seek bar listener that acts only on user drags. The time label always follows the thumb, but the
 * player seeks only when it is playing this activity's playlist.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class Audio160065SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	final Audio160065 activity;

	Audio160065SeekBarListener(Audio160065 activity) {
		this.activity = activity; 
	};

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		
		// Calls to setProgress made from code come with fromUser false and are ignored, as are all
		// changes while audioService is null.
		if (fromUser && activity.audioService != null) {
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
