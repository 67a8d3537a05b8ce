package com.JalroVik;

import android.view.View;

final class BlinkRunnable implements Runnable {
	final Audio160050 audio;
	
	BlinkRunnable(final Audio160050 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		// Each run flips timeShown, so repeated posts alternate the time label between visible and
		// invisible.
		if (audio.timeText != null) {
			if (audio.timeShown)
				audio.timeText.setVisibility(View.VISIBLE);
			else
				audio.timeText.setVisibility(View.INVISIBLE);
			audio.timeShown = !audio.timeShown;
		}
	}
}
