/*
 * Connects the audio screen to the cache service. On connect it stores the service, marks data as
 * loaded, asks the service to load the cache file and starts a CacheStateSyncTask bound to the
 * screen; on disconnect it clears the flag and the service reference. Both paths then call
 * getNotificationTarget.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
	final Audio160050 audio;
	
	CacheServiceConnection(final Audio160050 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder cacheBinder = (ServiceBinder) service;
		audio.cacheService = (AudioCacheService) cacheBinder
				.getService();
		audio.dataLoaded = true;
		audio.cacheService.requestLoad("Audio160050_cache.dat");
		audio.backgroundTask = new CacheStateSyncTask();
		audio.backgroundTask.activity = audio;
		audio.backgroundTask.execute();
		Audio160050.getNotificationTarget();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.dataLoaded = false;
		audio.cacheService = null;
		Audio160050.getNotificationTarget();
	}
}
