/*
 * Runnable that scrolls the given ScrollView to y = trackInfoScrollY with x fixed at 0, reading
 * the offset when it runs.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class Audio160064ScrollRunnable implements Runnable {

	final Audio160064 activity;
	final ScrollView scrollView;

	Audio160064ScrollRunnable(Audio160064 activity, ScrollView scrollView) {
		this.activity = activity; 
		this.scrollView = scrollView;
	};
	
	@Override
	public void run() {
		
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
