package com.JalroVik;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs its tick on the main thread every half second from start until stop; the albums' ticks make
 * the time label blink.
 */
final class AutoHideTimer implements Runnable {
	private static final long INTERVAL = 500L;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable tick;

	AutoHideTimer(final Runnable tick) {
		this.tick = tick;
	}

	/**
	 * Starting again while running starts over.
	 */
	void start() {
		handler.removeCallbacks(this);
		handler.postDelayed(this, INTERVAL);
	}

	void stop() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		tick.run();
		handler.postDelayed(this, INTERVAL);
	}
}
