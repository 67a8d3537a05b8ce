/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the time label;
 * programmatic progress changes are ignored.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {

	final Audio160052 activity;

	ProgressSeekListener(Audio160052 activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		if (fromUser) {
			if (activity.audioService != null) {

				// The label follows the drag either way; the service seeks only while
				// isPlayingPlaylist() is true.
				if (activity.isPlayingPlaylist()) {
					activity.audioService
							.seekTo(progress);
				}
				activity
						.setTimeCurrent(TimeFormatter.format(progress));

			}
		}

	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {

	}

}
