/*
 * Connects an Audio160054 activity to the audio cache service. On connect it stores the service,
 * loads the activity's cache file and starts a state sync task. On disconnect it clears the stored
 * service.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection54 implements ServiceConnection {
	final Audio160054 audio;
	
	CacheServiceConnection54(final Audio160054 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder cacheBinder = (ServiceBinder) service;
		audio.audioCacheService = (AudioCacheService) cacheBinder
				.getService();
		// Requests the fixed cache file name each time the service connects.
		audio.audioCacheService.requestLoad("Audio160054_cache.dat");
		// An AsyncTask instance can run only once, so each connect builds a new one.
		audio.expandTask = new CacheStateSyncTask54();
		audio.expandTask.activity = audio;
		audio.expandTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.audioCacheService = null;
	}
}
