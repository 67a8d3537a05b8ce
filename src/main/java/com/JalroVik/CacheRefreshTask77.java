/*
 * Reconciles the cache entries of an Audio160077 playlist with the files on disk and with the
 * playback service, on a background thread. doInBackground clears cached marks whose files are
 * gone, requests queued downloads again, and sets stale PLAYING or STREAMING marks to STOPPED. It
 * also gives the player's current item its live state. The Boolean it returns tells onPostExecute
 * whether the list adapter must redraw. The activity field has to be assigned before execute(),
 * since it is read with no null check.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask77 extends AsyncTask {
    Audio160077 activity;

    @Override
    protected final Object doInBackground(final Object[] array) {
        int changed = 0;
        boolean result;
        // A missing playlist or cache service ends the task with a false result, so nothing is
        // redrawn.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            int none = 0;
            if (this.activity.playlist != null) {
                final AudioCacheService audioCacheService = this.activity.cacheService;
            }
            result = (none != 0);
        }
        else {
            // The connectivity checks are done once, before the loop, and hold for every item in
            // this pass.
            final boolean cacheReadable = ConnectivityUtil.isConnected();
            final boolean downloadAllowed = ConnectivityUtil.canDownload();
            if (this.activity.audioService != null) {
                final boolean samePlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem;
                // A current item counts only when the service plays this same list; otherwise each
                // item is compared with AudioItem.empty().
                if (samePlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                }
                else {
                    currentItem = AudioItem.empty();
                }
                final int count = this.activity.playlist.size();
                // The loop stops early once the task is cancelled, leaving later items unchecked.
                for (int i = 0; i < count && !this.isCancelled(); ++i) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.cacheService.isItemKnown(key)) {
                            final CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // A cached entry whose file can no longer be found is marked as not cached
                            if (cacheItem.isCached() && (!cacheReadable || !this.activity.isCached(key))) {
                                this.activity.cacheService.setCached(key, false);
                                changed = 1;
                            }
                            final CacheState state = cacheItem.getState();
                            // Queued items are requested again only when downloads are allowed and
                            // the item is cacheable and not an asset; this does not set changed.
                            if (downloadAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.activity.cacheService.downloadItem(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!samePlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = 1;
                            }
                        }
                        // The current item gets STREAMING, PLAYING or PAUSED, and changed is set
                        // each time, even when the mark is unchanged. If the player is neither
                        // playing nor paused, the mark stays.
                        if (samePlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                }
                                else {
                                    this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                }
                                changed = 1;
                            }
                            else if (this.activity.audioService.isPaused()) {
                                this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = 1;
                            }
                        }
                    }
                }
            }
            else {
                // With no playback service, only stale cached marks are cleared, and no play state
                // is touched.
                final int count = this.activity.playlist.size();
                for (int j = 0; j < count && !this.isCancelled(); ++j) {
                    final AudioItem item = this.activity.playlist.getItem(j);
                    if (item != null) {
                        final String key = item.getUri();
                        if (this.activity.cacheService.isItemKnown(key) && this.activity.cacheService.getItem(key).isCached() && (!cacheReadable || !this.activity.isCached(key))) {
                            this.activity.cacheService.setCached(key, false);
                            changed = 1;
                        }
                    }
                }
            }
            result = (changed != 0);
        }
        return new Boolean(result);
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(final Object o) {
        // On the main thread, a true result tells the adapter to redraw the rows with their new
        // marks.
        if (!this.isCancelled()) {
            if ((boolean)o) {
                final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
