package com.JalroVik;

import android.view.View;

/**
 * Each run flips blinkView between visible and invisible. It never reposts itself, so the caller
 * must keep posting it.
 */
final class BlinkRunnable2 implements Runnable {
	final Audio160052 activity;
	
	BlinkRunnable2(Audio160052 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		if (activity.blinkView != null) {
			if (activity.blinkOn) {
				activity.blinkView.setVisibility(View.VISIBLE);
			} else {
				activity.blinkView.setVisibility(View.INVISIBLE);
			}
			activity.blinkOn = !activity.blinkOn;
		}

	}
}
