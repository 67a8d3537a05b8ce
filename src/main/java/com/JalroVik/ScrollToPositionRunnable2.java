/*
 * Runnable that scrolls the given ScrollView to the activity's trackInfoScrollY with x at 0. The
 * offset is read when the runnable runs, not when it is built.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollToPositionRunnable2 implements Runnable {
	
	final Audio160057 audio;
	final ScrollView scrollView;
	
	ScrollToPositionRunnable2(Audio160057 audio, ScrollView scrollView) {
		this.audio = audio;
		this.scrollView = scrollView;
	}
	
	@Override
	public void run() {
		scrollView.scrollTo(0, audio.trackInfoScrollY);
	}
}
