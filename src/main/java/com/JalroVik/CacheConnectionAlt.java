/*
 * Hands the bound cache service to Audio160063, marks the player ready, asks the service to load
 * the owner's cache file and starts an Audio160063CacheTask. Disconnecting clears the ready flag
 * and mListTask.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnectionAlt implements ServiceConnection {

    final Audio160063 owner;

    CacheConnectionAlt(Audio160063 audio160063) {
        owner = audio160063;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        owner.mAudioCache = (AudioCacheService) ((ServiceBinder) service).getService();
        owner.playerReady = true;
        owner.mAudioCache.requestLoad("Audio160063_cache.dat");
        owner.mLoadPlaylistTask = new Audio160063CacheTask();
        // The activity link is set before execute, because the task reaches the owner only through
        // it.
        owner.mLoadPlaylistTask.activity = owner;
        owner.mLoadPlaylistTask.execute();
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        // Unbinding clears playerReady and the cache state, but mAudioCache keeps its
        // reference.
        owner.playerReady = false;
        owner.mListTask = null;
    }
}
