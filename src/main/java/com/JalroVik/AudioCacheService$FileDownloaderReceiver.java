/*
 * Mirrors the file downloader's progress into the service's cache store and re-announces it to
 * listeners of the AudioCache actions. Every event carries the source URI. Events with an empty
 * URI or one the store does not know are ignored, so only items the store already holds change
 * state. A finished download marks the item cached with status DOWNLOADED and passes on its target
 * path and autoplay flag. A cancel only updates status; an error updates status and reports the
 * downloader's message or a generic error.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if ("com.JalroVik.FileDownloader.broadcast.DOWNLOADING".equals(s))
        {
            String s2 = intent.getStringExtra("com.JalroVik.extra.FROM_URI");
            // The cache is read without a null check, so this relies on the service still holding
            // a store; onDestroy unregisters this receiver before it clears the cache.
            if (s2 != null && s2.length() > 0 && service.cache.isItemKnown(s2))
            {
                String s4 = intent.getStringExtra("com.JalroVik.extra.TO_PATH");
                service.cache.setStatus(s2, CacheState.DOWNLOADING);
                service.broadcastDownloading(s2, s4);
            }
        }
        if ("com.JalroVik.FileDownloader.broadcast.DOWNLOADED".equals(s))
        {
            String s1 = intent.getStringExtra("com.JalroVik.extra.FROM_URI");
            if (s1 != null && s1.length() > 0 && service.cache.isItemKnown(s1))
            {
                String s3 = intent.getStringExtra("com.JalroVik.extra.TO_PATH");
                service.cache.setCached(s1, true);
                service.cache.setStatus(s1, CacheState.DOWNLOADED);
                boolean flag1 = intent.getBooleanExtra("com.JalroVik.extra.AUTOPLAY", false);
                service.broadcastDownloaded(s1, s3, flag1);
            }
        } else
        if ("com.JalroVik.FileDownloader.broadcast.CANCELLED".equals(s))
        {
            String s5 = intent.getStringExtra("com.JalroVik.extra.FROM_URI");
            if (s5 != null && s5.length() > 0 && service.cache.isItemKnown(s5))
            {
                service.cache.setStatus(s5, CacheState.CANCELLED);
            }
        } else
        if ("com.JalroVik.FileDownloader.broadcast.ERROR".equals(s))
        {
            String s6 = intent.getStringExtra("com.JalroVik.extra.FROM_URI");
            if (s6 != null && s6.length() > 0 && service.cache.isItemKnown(s6))
            {
                service.cache.setStatus(s6, CacheState.ERROR);
                String s7 = intent.getStringExtra("com.JalroVik.extra.ERROR_MESSAGE");
                if (s7 != null && s7.length() > 0)
                {
                    // The message travels in the FILE extra of the service's ERROR broadcast, not
                    // in ERROR_MESSAGE.
                    service.broadcastLoadError(s7);
                } else
                {
                    service.broadcastError();
                }
            }
        }
    }

    public AudioCacheService$FileDownloaderReceiver(AudioCacheService audiocacheservice)
    {
        service = audiocacheservice;
    }
}
