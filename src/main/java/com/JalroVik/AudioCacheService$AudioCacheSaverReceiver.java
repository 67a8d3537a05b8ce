/*
 * Handles the cache saver's replies for AudioCacheService and finishes the save-then-load handoff
 * begun by requestLoad. A reply counts only when its filename equals savingFilename. It is
 * re-broadcast, the saving state is cleared, and then any pendingFilename is loaded. A queued
 * switch to another cache file therefore goes ahead whether the save succeeded, was cancelled or
 * failed.
 */
package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver
{

    final AudioCacheService service;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if ("com.JalroVik.AudioCacheSaver.broadcast.SAVED".equals(s))
        {
            String s1 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
            if (s1 != null && s1.equals(service.savingFilename))
            {
                service.broadcastSaved(s1);
                service.saving = false;
                service.savingFilename = "";
                // Example: with "a.dat" loaded, requestLoad("b.dat") set pendingFilename to
                // "b.dat" and saved "a.dat"; this SAVED reply now starts the load of "b.dat".
                if (service.pendingFilename != null && service.pendingFilename.length() > 0)
                {
                    service.loadCache(service.pendingFilename);
                    // loadCache already clears pendingFilename when it starts that file, but
                    // clearing here also drops it when loadCache skipped it because the same file
                    // was already loading.
                    service.pendingFilename = "";
                }
            }
        } else
        if ("com.JalroVik.AudioCacheSaver.broadcast.CANCELLED".equals(s))
        {
            String s2 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
            if (s2 != null && s2.equals(service.savingFilename))
            {
                service.broadcastCancelled(s2);
                service.saving = false;
                service.savingFilename = "";
                if (service.pendingFilename != null && service.pendingFilename.length() > 0)
                {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        } else
        if ("com.JalroVik.AudioCacheSaver.broadcast.ERROR".equals(s))
        {
            String s3 = intent.getStringExtra("com.JalroVik.extra.FILENAME");
            if (s3 != null && s3.equals(service.savingFilename))
            {
                service.broadcastError();
                service.saving = false;
                service.savingFilename = "";
                if (service.pendingFilename != null && service.pendingFilename.length() > 0)
                {
                    service.loadCache(service.pendingFilename);
                    service.pendingFilename = "";
                }
            }
        }
    }

    public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService audiocacheservice)
    {
        service = audiocacheservice;
    }
}
