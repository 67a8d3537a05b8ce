/*
 * Connects Audio160071 to the audio cache service. Connecting stores the service, sets
 * expandPlaylistOnResume, requests this screen's cache file and starts a CacheRefreshTask4;
 * disconnecting clears the flag and the ringtone task.
 */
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
        activity.expandPlaylistOnResume = true;
        activity.cacheService.requestLoad("Audio160071_cache.dat");
        // The audio field is set before execute so that the task can reach this screen's state.
        activity.metadataTask = new CacheRefreshTask4();
        activity.metadataTask.audio = activity;
        activity.metadataTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.expandPlaylistOnResume = false;
        Audio160071.clearRingtoneTask(activity);
    }
}
