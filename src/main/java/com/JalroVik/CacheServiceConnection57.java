/*
 * Binds Audio160057 to the cache service. Connecting stores the service, sets cacheConnected,
 * requests loading of the activity's cache file and starts a LoadCacheStateTask; disconnecting
 * clears cacheConnected and the service.
 */
package com.JalroVik;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection57
    implements ServiceConnection {
  CacheServiceConnection57(Audio160057 audio160057) {
    activity = audio160057;
  }

  @Override
  public final void onServiceConnected(ComponentName componentname, IBinder ibinder) {
    activity.cacheService = (AudioCacheService)((ServiceBinder)ibinder).getService();
    activity.cacheConnected = true;
    activity.cacheService.requestLoad("Audio160057_cache.dat");
    activity.metadataTask = new LoadCacheStateTask();
    // The activity is attached before execute(), so it is already set when the task starts.
    activity.metadataTask.activity = activity;
    activity.metadataTask.execute();
  }

  @Override
  public final void onServiceDisconnected(ComponentName componentname) {
    activity.cacheConnected = false;
    activity.cacheService = null;
  }

  final Audio160057 activity;
}
