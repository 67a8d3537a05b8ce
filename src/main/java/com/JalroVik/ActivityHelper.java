package com.JalroVik;

import android.app.Activity;

/**
 * Called once in each album's onCreate, after LifecycleHelper.onCreate. The albums need no further
 * setup.
 */
final class ActivityHelper {
	static void init(final Activity activity) {
	}
}
