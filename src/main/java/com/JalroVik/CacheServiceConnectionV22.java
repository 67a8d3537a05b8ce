package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Action taken on connecting with the cache service and passing it the name of its data file.
 */
final class CacheServiceConnectionV22 implements ServiceConnection {
    CacheServiceConnectionV22(Audio160074 audio) {
        this.audio = audio;
    }



    /**
     * The reference and bound flag are set before the load request. Each activity class passes its
     * own file name, so the two caches stay apart.
     */
    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // Get a reference to the cache service
        audio.audioCacheService = (AudioCacheService) ((ServiceBinder) binder).getService();
        audio.cacheServiceBound = true;

        // Load the cache data file
        audio.audioCacheService.requestLoad("Audio160074_cache.dat");
        audio.infoTask = new CacheRefreshTaskOne();
        audio.infoTask.activity = audio;
        audio.infoTask.execute();

    }



    /**
     * audioCacheService keeps its last reference here; only the flag changes before
     * onCacheServiceLost runs.
     */
    @Override
    public final void onServiceDisconnected(ComponentName name) {
        audio.cacheServiceBound = false;

        audio.expandTask = null;

    }


    final Audio160074 audio;
}
