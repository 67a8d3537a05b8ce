/*
 * Blinks Audio160055's current time view. Each run shows or hides it according to mTimeShown, and
 * does nothing while the view is null.
 */
package com.JalroVik;

import android.view.View;

final class TimeBlinkRunnable implements Runnable {
	final Audio160055 audio;
	
	TimeBlinkRunnable(final Audio160055 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		if (audio.mCurrentTimeView != null) {
			if (audio.mTimeShown)
				audio.mCurrentTimeView.setVisibility(View.VISIBLE);
			else
				audio.mCurrentTimeView.setVisibility(View.INVISIBLE);
			// Flipped after the update, so the next run shows the opposite state.
			audio.mTimeShown = !audio.mTimeShown;
		}
	}
}
