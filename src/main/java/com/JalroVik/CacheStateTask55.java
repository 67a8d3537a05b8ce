/*
 * Reconciles the cache service's per-item records with the activity's playlist and playback state
 * in the background, then redraws the list if any record changed. doInBackground scans each
 * playlist item: it clears cached flags that no longer hold, downloads allowed queued items and
 * fixes play-state marks. Its Boolean result goes to onPostExecute, which calls
 * notifyDataSetChanged on the list adapter.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask55
    extends AsyncTask {
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed;
    // With no playlist or no cache service nothing is scanned, and the result is false.
    if (activity.playlist != null && activity.mAudioCacheService != null) {
      boolean cacheUsable = ConnectivityUtil.isConnected();
      boolean downloadAllowed = ConnectivityUtil.canDownload();
      // With no playback service bound, only the cached-flag pass in the else branch runs.
      if (activity.mBoundService != null) {
        boolean isCurrentPlaylist = activity.playlist.matches(activity.mBoundService.getPlaylist());
        // If this playlist isn't the service's, AudioItem.empty() is used, and every isCurrent
        // test below is also gated by isCurrentPlaylist.
        AudioItem currentItem = isCurrentPlaylist ? activity.mBoundService.getCurrentItem() : AudioItem.empty();
        int count = activity.playlist.size();
        changed = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem audioitem = activity.playlist.getItem(i);
          if (audioitem != null) {
            String url = audioitem.getUri();
            boolean isCurrent = audioitem.isSameAs(currentItem);
            if (activity.mAudioCacheService.isItemKnown(url)) {
              CacheItem cacheitem = activity.mAudioCacheService.getItem(url);
              // a cached item whose file can no longer be used is marked as not cached
              if (cacheitem.isCached() && !(cacheUsable && activity.isCached(url))) {
                activity.mAudioCacheService.setCached(url, false);
                changed = true;
              }
              CacheState cachestate = cacheitem.getState();
              // A queued item is downloaded only when canDownload() allows it and the item is
              // cacheable and not an asset; this does not set changed.
              if (downloadAllowed && cachestate == CacheState.QUEUED) {
                if (audioitem.isCacheable() && !audioitem.isAsset()) {
                  activity.mAudioCacheService.downloadItem(audioitem.getUri(), false, false);
                }
              } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                // A PLAYING or STREAMING mark on any item other than the service's current one is
                // reset to STOPPED.
                activity.mAudioCacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This also runs for items the cache service doesn't know. The current item becomes
            // STREAMING or PLAYING while playing, becomes PAUSED while paused, and is left alone
            // otherwise.
            if (isCurrentPlaylist && isCurrent) {
              if (activity.mBoundService.isPlaying()) {
                if (activity.mBoundService.isStreaming()) {
                  activity.mAudioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                } else {
                  activity.mAudioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              } else if (activity.mBoundService.isPaused()) {
                activity.mAudioCacheService.setStatus(url, CacheState.PAUSED);
                changed = true;
              }
            }
          }
        }
      } else {
        int count = activity.playlist.size();
        changed = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem audioitem = activity.playlist.getItem(i);
          if (audioitem != null) {
            String url = audioitem.getUri();
            if (activity.mAudioCacheService.isItemKnown(url) && activity.mAudioCacheService.getItem(url).isCached()
                && !(cacheUsable && activity.isCached(url))) {
              activity.mAudioCacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    } else {
      if (activity.playlist != null) {
        AudioCacheService service = activity.mAudioCacheService;
      }
      changed = false;
    }
    return new Boolean(changed);
  }

  @Override
  protected final void onCancelled() {
  }

  @Override
  protected final void onPostExecute(Object obj) {
    Boolean boolean1 = (Boolean)obj;
    // A false result or a cancelled task leaves the list as it is.
    if (!isCancelled() && boolean1) {
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  Audio160055 activity;
}
