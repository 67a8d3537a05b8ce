/*
 * Runnable that scrolls the given ScrollView to y = infoScrollY with x fixed at 0, reading
 * infoScrollY when it runs rather than when it is built.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class Audio160063ScrollRunnable implements Runnable {

	final Audio160063 activity;
	final ScrollView scrollView;

	Audio160063ScrollRunnable(Audio160063 activity, ScrollView scrollView) {
		this.activity = activity; 
		this.scrollView = scrollView;
	};
	
	@Override
	public void run() {
		
		scrollView.scrollTo(0, activity.infoScrollY);
	}
}
