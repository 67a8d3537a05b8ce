package com.JalroVik;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Static hooks the activities forward their lifecycle to.
 */
public final class LifecycleHelper {
	private static Handler handler;

	/**
	 * Sets up the main-thread handler that post queues on.
	 */
	public static void prepare() {
		if (handler == null)
			handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Queues the task on the main thread, to run after the activity's current callback returns.
	 */
	public static void post(final Activity activity, final Runnable task) {
		handler.post(task);
	}
}
