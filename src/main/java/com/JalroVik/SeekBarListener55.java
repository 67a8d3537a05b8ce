/*
 * Seek bar listener for Audio160055. While mBoundService is set, a user drag seeks only during
 * playlist playback and always updates the current time text.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListener55 implements SeekBar.OnSeekBarChangeListener {
	final Audio160055 audio;
	
	SeekBarListener55(final Audio160055 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, 
			final int value, final boolean fromUser) {
		if (fromUser && (audio.mBoundService != null)) {
			if (audio.isPlayingPlaylist())
				audio.mBoundService.seekTo(value);
			// From an hour on, the long form is used: 3725000 ms is 3725 s, shown as 1:02:05.
			audio.setCurrentTime(TimeFormatter.format(value));
		}
	}
	
	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}
	
	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
