package com.JalroVik;

import android.view.View;

final class TimeVisibilityToggle implements Runnable {
	final Audio160054 audio;
	
	TimeVisibilityToggle(final Audio160054 audio) {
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
