/*
 * On connecting to the cache service, stores it in the activity and sets playlistChanged. It then
 * asks the service to load this activity's cache file and starts a CacheRefreshAsyncTask. The
 * task's activity is assigned before execute, and the service field is already set, so the task
 * can reconcile item states. Disconnecting clears both the flag and the reference.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection5 implements ServiceConnection
{
    final Audio160059 activity;
    
    CacheServiceConnection5(Audio160059 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.audioCacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.playlistChanged = true;
        this.activity.audioCacheService.requestLoad("Audio160059_cache.dat");
        this.activity.trackInfoTask = new CacheRefreshAsyncTask();
        this.activity.trackInfoTask.activity = this.activity;
        this.activity.trackInfoTask.execute();
    }
    
    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.playlistChanged = false;
        this.activity.audioCacheService = null;
    }
}
