/*
 * On connect it stores the AudioCacheService in Audio160061, sets serviceReady, asks the service
 * to load the cache file and starts a new CacheSyncTaskV2. On disconnect it clears serviceReady
 * and the service reference.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection6 implements ServiceConnection {
    final Audio160061 activity;

    CacheServiceConnection6(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder binder) {
        // The binder must be a ServiceBinder. serviceReady follows the binding, and loading
        // Audio160061_cache.dat is requested at once.
        this.activity.cacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        this.activity.serviceReady = true;
        this.activity.cacheService.requestLoad("Audio160061_cache.dat");
        this.activity.loadTask = new CacheSyncTaskV2();
        // The activity is assigned before execute so that doInBackground can read it.
        this.activity.loadTask.activity = this.activity;
        this.activity.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        this.activity.serviceReady = false;
        // With cacheService null, a CacheSyncTaskV2 that begins after this returns false without
        // touching any item.
        this.activity.cacheService = null;
    }
}
