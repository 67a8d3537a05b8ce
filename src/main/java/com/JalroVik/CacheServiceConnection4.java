/*
 * ServiceConnection that stores the cache service on the activity once it binds. It then asks the
 * service to load the activity's cache file and starts a CacheRefreshTask2 bound to the activity.
 */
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
		audio.cacheService.requestLoad("Audio160058_cache.dat");
		// A new task is created on each connection because an AsyncTask instance can be executed
		// only once.
		audio.metadataTask = new CacheRefreshTask2();
		audio.metadataTask.activity = audio;
		audio.metadataTask.execute();
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		audio.cacheConnected = false;
		// cacheService itself is kept on disconnect.
	}
}
