/*
 * Runnable that flips the current-time view between visible and invisible on each run, so posting
 * it repeatedly makes the view blink. It does nothing while the view is null.
 */
package com.JalroVik;

import android.view.View;

final class BlinkRunnable3 implements Runnable {
	
	final Audio160058 audio;
	
	BlinkRunnable3(Audio160058 audio) {
		this.audio = audio;
	}
	
	@Override
	public void run() {
		if (audio.currentTimeView != null) {
			if (audio.timeShown) {
				audio.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				audio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			audio.timeShown = !audio.timeShown;
		}
	}
}
