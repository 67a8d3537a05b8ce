/*
 * On connecting to the cache service, stores it in the activity and sets playlistChanged. It then
 * requests this activity's cache file and starts a CacheSyncTask2, assigning the task's activity
 * before execute. Because the service field is assigned first, the task finds it set.
 * Disconnecting clears the flag and the service reference.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionAlt implements ServiceConnection
{
    final Audio160060 activity;
    
    CacheServiceConnectionAlt(Audio160060 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.playlistChanged = true;
        this.activity.audioCacheService.requestLoad("Audio160060_cache.dat");
        this.activity.trackInfoTask = new CacheSyncTask2();
        this.activity.trackInfoTask.activity = this.activity;
        this.activity.trackInfoTask.execute();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.playlistChanged = false;
        this.activity.audioCacheService = null;
    }
}
