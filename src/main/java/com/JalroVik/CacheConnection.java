/*
 * Hands the bound cache service to Audio160062, asks it to load the owner's cache file, then
 * starts a CacheSyncTask3. Disconnecting clears the active flag and the task field.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection implements ServiceConnection {

    final Audio160062 owner;

    CacheConnection(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        ServiceBinder s_Binder = ((ServiceBinder) service);
        owner.cacheService = (AudioCacheService) s_Binder.getService();
        owner.playbackActive = true;
        owner.cacheService.requestLoad("Audio160062_cache.dat");
        owner.trackInfoTask = new CacheSyncTask3();
        // The task reads everything through owner, so owner must be set before execute starts the
        // background pass.
        owner.trackInfoTask.owner = owner;
        owner.trackInfoTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        owner.playbackActive = false;
        owner.activeTask = null;
    }
}
