/*
 * Tracks the cache loader's replies for the owning AudioCacheService. It acts only on a reply
 * whose filename matches the service's loadingFilename, so late replies for an abandoned load are
 * dropped. A LOADED reply swaps in the parceled cache and records it as loaded. Every matching
 * outcome is re-broadcast under the service's own AudioCache action, then the loading flag and
 * filename are cleared so a new load can start.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if ("com.JalroVik.AudioCacheLoader.broadcast.LOADED".equals(s))
        {
            String s1 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
            if (s1 != null && s1.equals(service.loadingFilename))
            {
                service.loadedFilename = s1;
                // The received map replaces the whole store, so any item state set on the previous
                // cache is gone; the listener is attached to the new object a few lines below.
                service.cache = (AudioCacheMap)intent.getParcelableExtra("com.JalroVik.extra.AUDIO_CACHE");
                if (s1.equals(service.pendingFilename))
                {
                    // Loading the pending file itself satisfies that request, so it must not be
                    // started again after a later save.
                    service.pendingFilename = "";
                }
                service.cache.setListener(new CacheSaveListener(service));
                service.broadcastLoaded(s1);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else
        if ("com.JalroVik.AudioCacheLoader.broadcast.CANCELLED".equals(s))
        {
            String s2 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
            if (s2 != null && s2.equals(service.loadingFilename))
            {
                service.broadcastCancelled(s2);
                service.loading = false;
                service.loadingFilename = "";
            }
        } else
        if ("com.JalroVik.AudioCacheLoader.broadcast.ERROR".equals(s))
        {
            String s3 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
            if (s3 != null && s3.equals(service.loadingFilename))
            {
                service.broadcastError();
                service.loading = false;
                service.loadingFilename = "";
            }
        }
    }

    public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService audiocacheservice)
    {
        service = audiocacheservice;
    }
}
