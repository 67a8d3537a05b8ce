package com.JalroVik;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

/**
 * Static hooks the activities forward their lifecycle to. Resume, pause and destroy reach the ad
 * networks through AdFallbackManager.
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

	static void onCreate(final Activity activity, final LinearLayout contentLayout) {
	}

	static void onStart(final Activity activity) {
	}

	static void onResume(final Activity activity) {
		AdFallbackManager.dispatchActivity(activity);
	}

	static void onPause(final Activity activity) {
		AdFallbackManager.dispatchActivityAlt(activity);
	}

	static void onStop(final Activity activity) {
	}

	static void onDestroy(final Activity activity) {
		AdFallbackManager.dispatchActivityCleanup(activity);
	}

	static void onRestart() {
	}

	static void onBackPressed(final Activity activity) {
	}
}
