/*
 * Connects the audio screen to the cache service. On connect it unwraps the binder, stores the
 * service, sets playerReady, asks the cache to load its data file, then starts a refresh task
 * bound to the screen. On disconnect it clears both fields.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheConnection160077
        implements ServiceConnection
{
    final Audio160077 audio;
    
    CacheConnection160077(final Audio160077 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void onServiceConnected(final ComponentName className,
            final IBinder binder)
    {
        // The binder is cast straight to ServiceBinder and its service to AudioCacheService; any
        // other binder throws ClassCastException.
        ServiceBinder service = (ServiceBinder) binder;
        Object delegate = service.getService();
        AudioCacheService cache = (AudioCacheService) delegate;
        
        this.audio.cacheService = cache;
        this.audio.playerReady = true;
        
        cache.requestLoad("Audio160077_cache.dat");
        // A new task is created on each connect, since an AsyncTask instance can execute only
        // once.
        this.audio.loadTask = new CacheRefreshTask77();
        this.audio.loadTask.activity = this.audio;
        this.audio.loadTask.execute();
        
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        this.audio.playerReady = false;
        this.audio.cacheService = null;
        
    }
}
