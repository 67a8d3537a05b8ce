/*
 * Connects Audio160070 to the audio cache service. On connect it stores the service, asks it to
 * load this screen's cache file and starts a CacheSyncTaskV22 that reconciles cache states with
 * the playlist.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection8 implements ServiceConnection {
    final Audio160070 activity;

    CacheServiceConnection8(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder) {
        activity.cacheService = (AudioCacheService)((ServiceBinder)binder).getService();
        // expandPlaylistOnResume is true only while the cache service is connected; disconnect clears it
        // along with the cache state.
        activity.expandPlaylistOnResume = true;
        activity.cacheService.requestLoad("Audio160070_cache.dat");
        // The task's activity field has to be set before execute, because doInBackground reads the
        // playlist and both services through it.
        activity.metadataTask = new CacheSyncTaskV22();
        activity.metadataTask.activity = activity;
        activity.metadataTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.expandPlaylistOnResume = false;
        Audio160070.clearRingtoneTask(activity);
    }
}
