/*
 * Binds Audio160056 to the cache service. Connecting stores the service, requests loading of its
 * cache file and starts a CacheStateTask56 check; disconnecting clears the service and
 * autoPlayPending.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection55
    implements ServiceConnection {
  CacheServiceConnection55(Audio160056 audio160056) {
    activity = audio160056;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    activity.audioCacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    activity.autoPlayPending = true;
    activity.audioCacheService.requestLoad("Audio160056_cache.dat");
    activity.playlistExpandTask = new CacheStateTask56();
    // doInBackground reads everything through this field, so it must be set before execute() or
    // the task fails.
    activity.playlistExpandTask.activity = activity;
    activity.playlistExpandTask.execute();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.autoPlayPending = false;
    activity.audioCacheService = null;
  }

  final Audio160056 activity;
}
