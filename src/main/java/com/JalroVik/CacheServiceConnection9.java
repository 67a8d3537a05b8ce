/*
 * On binding, stores the cache service in the Audio160072 activity, sets expandPlaylistOnResume,
 * asks the service to load its data file, and starts a CacheRefreshTaskV2 to reconcile the
 * playlist's cache states.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection9 implements ServiceConnection
{
    final Audio160072 audio;

    CacheServiceConnection9(Audio160072 activity)
    {
        audio = activity;
    }

    public void onServiceConnected(ComponentName className, IBinder service)
    {
        audio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        audio.expandPlaylistOnResume = true;

        audio.cacheService.requestLoad("Audio160072_cache.dat");
        audio.metadataTask = new CacheRefreshTaskV2();
        // The task needs its audio field before execute, since doInBackground dereferences it
        // right away.
        audio.metadataTask.audio = audio;
        audio.metadataTask.execute();
    }

    /**
     * Only the flag is cleared and the unused task dropped; cacheService keeps its reference.
     */
    public void onServiceDisconnected(ComponentName name)
    {
        audio.expandPlaylistOnResume = false;
        Audio160072.clearRingtoneTask(audio);
    }
}
