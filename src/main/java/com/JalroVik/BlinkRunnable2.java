/*
 * Each run shows timeCurrent if timeShown is set, else hides it, then flips timeShown so repeated
 * runs make the view blink; nothing happens while timeCurrent is null.
 */
package com.JalroVik;

import android.view.View;

final class BlinkRunnable2 implements Runnable {
	final Audio160052 activity;
	
	BlinkRunnable2(Audio160052 activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {

		if (activity.timeCurrent != null) {
			if (activity.timeShown) {
				activity.timeCurrent.setVisibility(View.VISIBLE);
			} else {
				activity.timeCurrent.setVisibility(View.INVISIBLE);
			}
			activity.timeShown = !activity.timeShown;
		}

	}
}
