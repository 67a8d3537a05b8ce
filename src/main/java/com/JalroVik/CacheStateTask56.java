/*
 * Keeps the cache service's per-item records for Audio160056 in step with its playlist and
 * playback service on a background thread, then redraws the list if any record changed.
 * doInBackground checks each playlist item: it drops cached flags that no longer hold, starts
 * allowed downloads of queued items and corrects play-state marks. The Boolean it returns reaches
 * onPostExecute, which notifies the list adapter.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheStateTask56
    extends AsyncTask {
  @Override
  protected final Object doInBackground(Object[] params) {
    boolean changed;
    // Without a playlist or a cache service the scan is skipped, and false is returned.
    if (activity.playlist != null && activity.audioCacheService != null) {
      boolean cacheUsable = ConnectivityUtil.isConnected();
      boolean downloadAllowed = ConnectivityUtil.canDownload();
      // When audioService is null, the else branch only clears stale cached flags and leaves play
      // states unchanged.
      if (activity.audioService != null) {
        boolean isCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
        // For a playlist other than the service's, AudioItem.empty() is used, and the isCurrent
        // checks below also require isCurrentPlaylist.
        AudioItem currentItem = isCurrentPlaylist ? activity.audioService.getCurrentItem() : AudioItem.empty();
        int count = activity.playlist.size();
        changed = false;
        for (int i = 0; i < count && !isCancelled(); i++) {
          AudioItem audioitem = activity.playlist.getItem(i);
          if (audioitem != null) {
            String url = audioitem.getUri();
            boolean isCurrent = audioitem.isSameAs(currentItem);
            if (activity.audioCacheService.isItemKnown(url)) {
              CacheItem cacheitem = activity.audioCacheService.getItem(url);
              // a cached item whose file can no longer be used is marked as not cached
              if (cacheitem.isCached() && !(cacheUsable && activity.isCached(url))) {
                activity.audioCacheService.setCached(url, false);
                changed = true;
              }
              CacheState cachestate = cacheitem.getState();
              // Queued items are downloaded only if canDownload() is true and the item is
              // cacheable and not an asset; a download does not set changed.
              if (downloadAllowed && cachestate == CacheState.QUEUED) {
                if (audioitem.isCacheable() && !audioitem.isAsset()) {
                  activity.audioCacheService.downloadItem(audioitem.getUri(), false, false);
                }
              } else if ((cachestate == CacheState.PLAYING || cachestate == CacheState.STREAMING) && (!isCurrentPlaylist || !isCurrent)) {
                // An item still marked PLAYING or STREAMING that is not the service's current item
                // is set to STOPPED.
                activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                changed = true;
              }
            }
            // This applies even to items unknown to the cache service. The current item is marked
            // STREAMING or PLAYING while playing, PAUSED while paused, and is not touched
            // otherwise.
            if (isCurrentPlaylist && isCurrent) {
              if (activity.audioService.isPlaying()) {
                if (activity.audioService.isStreaming()) {
                  activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                  changed = true;
                } else {
                  activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                  changed = true;
                }
              } else if (activity.audioService.isPaused()) {
                activity.audioCacheService.setStatus(url, CacheState.PAUSED);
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
            if (activity.audioCacheService.isItemKnown(url) && activity.audioCacheService.getItem(url).isCached()
                && !(cacheUsable && activity.isCached(url))) {
              activity.audioCacheService.setCached(url, false);
              changed = true;
            }
          }
        }
      }
    } else {
      if (activity.playlist != null) {
        AudioCacheService service = activity.audioCacheService;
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
    // Nothing is redrawn when no record changed or the task was cancelled.
    if (!isCancelled() && boolean1) {
      BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    }
  }

  Audio160056 activity;
}
