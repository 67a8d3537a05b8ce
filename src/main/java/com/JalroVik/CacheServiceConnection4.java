package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection4 implements ServiceConnection {
	
	final Audio160058 audio;
	
	CacheServiceConnection4(Audio160058 audio) {
		this.audio = audio;
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		audio.cacheService = (AudioCacheService) ((ServiceBinder)service).getService();
		audio.cacheConnected = true;
		// The cache load from this fixed file is requested as soon as the service is bound.
		audio.cacheService.requestLoad("Audio160058_cache.dat");
		Audio160058.getCurrentTrackIndex();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheConnected = false;
		// Shown cache status is cleared on disconnect, while cacheService itself is kept.
		audio.clearCacheStatus();
		Audio160058.getCurrentTrackIndex();
	}
}
