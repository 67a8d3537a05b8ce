/*
 * Binding callback for the audio cache service: on connect it stores the service on the activity,
 * sets ringtoneReady, asks the service to load Audio160064_cache.dat and starts a new
 * Audio160064CacheTask; on disconnect it clears both fields.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio160064CacheConnection implements ServiceConnection {

	final Audio160064 activity;

	Audio160064CacheConnection(Audio160064 activity) {
		this.activity = activity;
	};

	@Override
	public final void onServiceConnected(ComponentName cName, IBinder iBinder) {

		activity.cacheService = (AudioCacheService) ((ServiceBinder) iBinder).getService();
		activity.ringtoneReady = true;
		activity.cacheService.requestLoad("Audio160064_cache.dat");
		// The task is started only after cacheService is set, because its background pass does
		// nothing while cacheService is null.
		activity.trackInfoTask = new Audio160064CacheTask();
		activity.trackInfoTask.activity = activity;
		activity.trackInfoTask.execute();
}

	@Override
	public final void onServiceDisconnected(ComponentName cName) {

		activity.ringtoneReady = false;
		activity.cacheService = null;
}
}
