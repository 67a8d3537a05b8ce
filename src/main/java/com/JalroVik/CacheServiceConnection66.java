/*
 * When the cache service connects, Audio160066 stores it, sets playerReady, asks the service to
 * load its own cache file and starts a CacheCheckTask bound to the screen. On disconnect,
 * playerReady is cleared and cacheService is set to null.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection66 implements ServiceConnection {
    final Audio160066 activity;

    CacheServiceConnection66(final Audio160066 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        this.activity.playerReady = true;
        this.activity.cacheService.requestLoad("Audio160066_cache.dat");
        this.activity.loadTask = new CacheCheckTask();
        this.activity.loadTask.activity = this.activity;
        this.activity.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName componentName) {
        this.activity.playerReady = false;
        this.activity.cacheService = null;
    }
}
