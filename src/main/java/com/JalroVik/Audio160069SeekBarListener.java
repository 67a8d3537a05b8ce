/*
 * Turns user drags on the seek bar into seeks on the bound audio service, and keeps the time label
 * in step with the thumb.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class Audio160069SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final Audio160069 audio;
	
	Audio160069SeekBarListener(final Audio160069 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, 
			final int value, final boolean fromUser) {
		// Changes made by code through setProgress report fromUser as false and are ignored. When
		// playback isn't here, only the seek is skipped and the label still follows the drag.
		if (fromUser && (audio.audioService != null)) {
			if (audio.isPlaybackHere())
				audio.audioService.seekTo(value);
			audio.setCurrentTime(Audio160069.formatTime(value));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
