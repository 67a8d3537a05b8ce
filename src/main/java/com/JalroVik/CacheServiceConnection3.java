/*
 * Wires the bound cache service into the Audio160052 activity: on connect it stores the service,
 * asks it to load the named cache file and starts a CacheRefreshTask; on disconnect it clears the
 * reference and pendingStart.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection3 implements ServiceConnection {
	final Audio160052 activity;
	
	CacheServiceConnection3(Audio160052 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName className,
			IBinder service) {
		
		ServiceBinder binder = (ServiceBinder) service;
		activity.cacheService = (AudioCacheService) binder
				.getService();
		activity.pendingStart = true;
		activity.cacheService
				.requestLoad("Audio160052_cache.dat");
		activity.cacheInfoTask = new CacheRefreshTask();
		// The task reads activity in doInBackground, so it is assigned before execute().
		activity.cacheInfoTask.activity = activity;
		activity.cacheInfoTask.execute();
		
	}

	@Override
	public final void onServiceDisconnected(ComponentName className) {
		
		activity.pendingStart = false;
		activity.cacheService = null;
		
	}
}
