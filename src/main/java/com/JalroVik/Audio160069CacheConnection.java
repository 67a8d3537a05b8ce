/*
 * Binds the activity to its cache service. On connect it stores the service, flags the playlist
 * for expansion on resume, asks the service to load the cache file and starts a metadata task. On
 * disconnect it clears that flag.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio160069CacheConnection implements ServiceConnection {
	final Audio160069 audio;
	
	Audio160069CacheConnection(final Audio160069 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder cacheBinder = (ServiceBinder) service;
		audio.cacheService = (AudioCacheService) cacheBinder
				.getService();
		audio.expandPlaylistOnResume = true;
		audio.cacheService.requestLoad("Audio160069_cache.dat");
		audio.metadataTask = new CacheSyncTask4();
		// The activity is set on the task before execute(), so the task has it from the start.
		audio.metadataTask.activity = audio;
		audio.metadataTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.expandPlaylistOnResume = false;
		Audio160069.clearRingtoneTask(audio);
	}
}
