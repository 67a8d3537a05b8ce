/*
 * Seek bar listener that reacts only to user drags. It seeks playback while the activity is
 * playing its playlist, and updates the time label whenever the service is set.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {
	
	final Audio160058 audio;
	
	SeekBarListener2(Audio160058 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Calls to setProgress from code, such as the progress updater's, pass fromUser as false
		// and are ignored.
		if (fromUser) {
			if (audio.audioService != null) {
				if (audio.isPlayingPlaylist()) {
					audio.audioService.seekTo(progress);
				}
				audio.setCurrentTime(TimeFormatter.format(progress));
			}
		}
	}
	
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
