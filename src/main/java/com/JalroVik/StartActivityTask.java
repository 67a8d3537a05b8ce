package com.JalroVik;

import android.app.Activity;
import android.content.Intent;

/**
 * Queued by ActivityLauncher through LifecycleHelper.post: starts the intent from the activity.
 */
final class StartActivityTask implements Runnable {
	private final Activity activity;
	private final Intent intent;

	StartActivityTask(final Activity activity, final Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		activity.startActivity(intent);
	}
}
