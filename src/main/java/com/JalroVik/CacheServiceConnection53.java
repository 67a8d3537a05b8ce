package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

// Defines callbacks for cache service binding, passed to bindService().

final class CacheServiceConnection53 implements ServiceConnection {

    CacheServiceConnection53(Audio160053 activity) {
        audio = activity;
    }

    // Called when the cache connection is established.
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // Bound to the cache service, cast the IBinder and get the service instance
        ServiceBinder binder = (ServiceBinder)service;

        // Once the service is known, a start is marked pending and the saved cache file is
        // requested.
        audio.cacheService = (AudioCacheService)binder.getService();
        audio.pendingStart = true;
        audio.cacheService.requestLoad("Audio160053_cache.dat");
        audio.cacheInfoTask = new CacheSyncTask53();
        audio.cacheInfoTask.activity = audio;
        audio.cacheInfoTask.execute();

        Audio160053.getPlayMode();
    }

    // Called when the cache connection is lost.
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // The pending start and the cache state are cleared so that none of them outlive the
        // connection.
        audio.pendingStart = false;
        audio.cacheService = null;
        Audio160053.getPlayMode();
    }

    final Audio160053 audio;
}
