/*
 * Each run sets currentTimeView visible when timeShown is true and invisible otherwise, then flips
 * timeShown, so repeated runs make the label blink; a null view skips both steps.
 */
package com.JalroVik;

import android.view.View;

final class Audio160064BlinkRunnable implements Runnable {

	final Audio160064 activity;

	Audio160064BlinkRunnable(Audio160064 activity) {
		this.activity = activity; 
	};

	@Override
	public final void run() {
		
		if (activity.currentTimeView != null) {
			
			if (activity.timeShown) {
				activity.currentTimeView.setVisibility(View.VISIBLE);
			} else {
				activity.currentTimeView.setVisibility(View.INVISIBLE);
			}
			
			activity.timeShown = !activity.timeShown;
		}
	}
}
