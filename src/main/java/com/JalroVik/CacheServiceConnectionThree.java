/*
 * Manages the cache-service binding for Audio160076. On connect it stores the service, sets
 * playerReady, asks the service to load the activity's cache file and starts a CacheSyncTask6 for
 * the activity. On disconnect it clears playerReady and playlistTask.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionThree implements ServiceConnection {
    final Audio160076 activity;

    CacheServiceConnectionThree(final Audio160076 audio160076) {
        this.activity = audio160076;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.playerReady = true;
        this.activity.cacheService.requestLoad("Audio160076_cache.dat");
        this.activity.loadTask = new CacheSyncTask6();
        // The task receives its activity reference before execute starts it.
        this.activity.loadTask.audio = this.activity;
        this.activity.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.playerReady = false;
        this.activity.playlistTask = null;
    }
}
