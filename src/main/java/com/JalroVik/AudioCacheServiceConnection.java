/*
 * Connects Audio160055 to AudioCacheService. On connect, it stores the service, marks it bound,
 * asks it to load the cache file, and starts a CacheStateTask55 for the album. On disconnect, it
 * clears both.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioCacheServiceConnection implements ServiceConnection {
	final Audio160055 audio;
	
	AudioCacheServiceConnection(final Audio160055 audio) {
		this.audio = audio;
	}

	@Override
	public final void onServiceConnected(final ComponentName name,
			final IBinder service) {
		final ServiceBinder cacheBinder = (ServiceBinder) service;
		audio.mAudioCacheService = (AudioCacheService) cacheBinder
				.getService();
		audio.mCacheIsBound = true;
		audio.mAudioCacheService.requestLoad("Audio160055_cache.dat");
		audio.expandTask = new CacheStateTask55();
		// The album is set on the task before execute, so the task has it when it runs.
		audio.expandTask.activity = audio;
		audio.expandTask.execute();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		audio.mCacheIsBound = false;
		audio.mAudioCacheService = null;
	}
}
