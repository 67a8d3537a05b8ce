package com.JalroVik;

import android.view.View;

final class Audio160065BlinkRunnable implements Runnable {
	final Audio160065 audio;
	
	Audio160065BlinkRunnable(final Audio160065 audio) {
		this.audio = audio;
	}
	
	@Override
	public final void run() {
		// Each run flips timeShown, so repeated posts alternate the time label between visible and
		// invisible.
		if (audio.currentTimeView != null) {
			if (audio.timeShown)
				audio.currentTimeView.setVisibility(View.VISIBLE);
			else
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			audio.timeShown = !audio.timeShown;
		}
	}
}
