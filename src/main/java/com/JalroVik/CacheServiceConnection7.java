/*
 * Receives the cache service binding for Audio160067. On connect it stores the service, marks the
 * player ready, requests the activity's cache file to be loaded and starts a CacheRefreshTask3
 * tied to the activity. On disconnect it clears the ready flag and the playlist task reference.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Cache server connection callback.
 */
final class CacheServiceConnection7 implements ServiceConnection {

    final Audio160067 activity;

    CacheServiceConnection7(Audio160067 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Requires a ServiceBinder wrapping an AudioCacheService; otherwise the casts throw.
        activity.cacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
        activity.playerReady = true;
        activity.cacheService.requestLoad("Audio160067_cache.dat");
        activity.loadTask = new CacheRefreshTask3();
        // The task reads everything through this field, so it is set before execute.
        activity.loadTask.activity = activity;
        activity.loadTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.playerReady = false;

        activity.playlistTask = null;
        return;
    }

}
