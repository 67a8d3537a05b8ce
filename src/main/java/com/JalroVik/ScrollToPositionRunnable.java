/*
 * Scrolls the given ScrollView to the activity's saved trackInfoScrollY, keeping the horizontal
 * position at 0.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {
	final Audio160052 activity;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable(Audio160052 activity, ScrollView scrollView) {
		this.activity = activity;
		this.scrollView = scrollView;
	}
		
	@Override
	public final void run() {
		scrollView.scrollTo(0, activity.trackInfoScrollY);
	}
}
