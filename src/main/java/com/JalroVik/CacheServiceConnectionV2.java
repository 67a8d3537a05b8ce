package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnectionV2 implements ServiceConnection {
    final Audio160071 activity;

    CacheServiceConnectionV2(Audio160071 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // pendingRestart is true only while the cache service is connected; disconnect clears it
        // along with the cache state.
        activity.pendingRestart = true;
        // The cache file name is tied to this activity class.
        activity.cacheService.requestLoad("Audio160071_cache.dat");
        Audio160071.currentPlaylistPosition();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.pendingRestart = false;
        Audio160071.clearCacheState(activity);
        Audio160071.currentPlaylistPosition();
    }
}
