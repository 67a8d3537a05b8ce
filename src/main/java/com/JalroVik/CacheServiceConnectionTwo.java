/*
 * Manages the cache-service binding for Audio160075. Connecting stores the service, sets
 * playerReady, requests the cache file load and runs a CacheRefreshTaskTwo. Disconnecting clears
 * playerReady and the service reference, so later refresh tasks report no change.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionTwo implements ServiceConnection {
    final Audio160075 activity;

    CacheServiceConnectionTwo(final Audio160075 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.playerReady = true;
        this.activity.cacheService.requestLoad("Audio160075_cache.dat");
        this.activity.loadTask = new CacheRefreshTaskTwo();
        // CacheRefreshTaskTwo reads activity with no null check, so this must be set before
        // execute.
        this.activity.loadTask.activity = this.activity;
        this.activity.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.playerReady = false;
        this.activity.cacheService = null;
    }
}
