/*
 * Receives the cache service binding for Audio160068. On connect it stores the service, marks the
 * player ready, asks the service to load the activity's cache file and starts a CacheRefreshTask68
 * linked to the activity. On disconnect it clears the ready flag and the playlist task reference.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Callback for connection state changes to caching service.
 */
final class CacheBindingConnection implements ServiceConnection {

    final Audio160068 activity;

    CacheBindingConnection(Audio160068 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a ServiceBinder whose service is an AudioCacheService; any other
        // object makes these casts throw ClassCastException.
        activity.cacheService = ((AudioCacheService) ((ServiceBinder) service).getService());
        activity.playerReady = true;
        activity.cacheService.requestLoad("Audio160068_cache.dat");
        // The activity is assigned to the new task before it is executed.
        activity.loadTask = new CacheRefreshTask68();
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
