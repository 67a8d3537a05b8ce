/*
 * Reconciles the cache service's records for the activity's playlist with the playback service's
 * state and with connectivity, in the background. Before execute, the caller must assign the
 * activity field. doInBackground reads the activity's playlist, cacheService and audioService,
 * updates cached flags and statuses through cacheService, and returns whether it changed anything.
 * onPostExecute asks the list adapter to redraw only if that result is true and the task was not
 * cancelled.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask
{
    /**
     * Null after construction; it must be set before execute, because doInBackground dereferences
     * it at once.
     */
    Audio160058 activity;
    
    CacheRefreshTask2() {
        super();
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        boolean result;
        // A missing playlist or cache service means there is nothing to check, so the task returns
        // false and no redraw follows.
        if (this.activity.playlist == null || this.activity.cacheService == null) {
            if (this.activity.playlist != null) {
                final AudioCacheService cacheService = this.activity.cacheService;
            }
            result = false;
        }
        else {
            // Each connectivity value is taken once, so all items in this pass see the same
            // answers.
            final boolean wifiConnected = ConnectivityUtil.isConnected();
            final boolean mobileDownloadAllowed = ConnectivityUtil.canDownload();
            // Turned on by each flag or status write and returned as the result; queuing a
            // download does not set it.
            boolean changed = false;
            if (this.activity.audioService != null) {
                // Decides whether any item of this playlist can count as the one now playing.
                final boolean playingThisPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                AudioItem currentItem;
                if (playingThisPlaylist) {
                    currentItem = this.activity.audioService.getCurrentItem();
                }
                else {
                    // If a different playlist is playing, AudioItem.empty() is the current item.
                    // Every later use of isCurrent is paired with playingThisPlaylist, so its
                    // value does not decide anything here.
                    currentItem = AudioItem.empty();
                }
                // The size is fixed at the start, and a cancelled task stops before the next item.
                for (int playlistSize = this.activity.playlist.size(), i = 0; i < playlistSize && !this.isCancelled(); ++i) {
                    final AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        final String key = item.getUri();
                        final boolean isCurrent = item.isSameAs(currentItem);
                        // Items without a cache record skip the flag and queue checks; a current
                        // item still gets its live status below.
                        if (this.activity.cacheService.isItemKnown(key)) {
                            final CacheItem cacheItem = this.activity.cacheService.getItem(key);
                            // A cached flag is kept only on a connection for an item whose cache
                            // file exists; otherwise it is cleared.
                            if (cacheItem.isCached() && (!wifiConnected || !this.activity.isCached(key))) {
                                this.activity.cacheService.setCached(key, false);
                                changed = true;
                            }
                            final CacheState state = cacheItem.getState();
                            // When downloads are allowed, a QUEUED item that is cacheable and not
                            // an asset is sent for download.
                            if (mobileDownloadAllowed && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.activity.cacheService.downloadItem(item.getUri(), false, false);
                                }
                            }
                            else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && (!playingThisPlaylist || !isCurrent)) {
                                this.activity.cacheService.setStatus(key, CacheState.STOPPED);
                                changed = true;
                            }
                        }
                        // Items other than the current one from this playlist end their processing
                        // here.
                        if (!playingThisPlaylist || !isCurrent) {
                            continue;
                        }
                        // Playing while streaming writes STREAMING, playing otherwise writes
                        // PLAYING, and paused writes PAUSED. No other state is written.
                        if (this.activity.audioService.isPlaying()) {
                            if (this.activity.audioService.isStreaming()) {
                                this.activity.cacheService.setStatus(key, CacheState.STREAMING);
                                changed = true;
                            }
                            else {
                                this.activity.cacheService.setStatus(key, CacheState.PLAYING);
                                changed = true;
                            }
                        }
                        else {
                            if (!this.activity.audioService.isPaused()) {
                                continue;
                            }
                            this.activity.cacheService.setStatus(key, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
            else {
                // Without the playback service only cached flags are cleared, by the same
                // connection and file rule.
                for (int playlistSize2 = this.activity.playlist.size(), j = 0; j < playlistSize2 && !this.isCancelled(); ++j) {
                    final AudioItem item2 = this.activity.playlist.getItem(j);
                    if (item2 != null) {
                        final String key2 = item2.getUri();
                        boolean skip;
                        // Only items known to the cache and flagged cached are candidates; the
                        // flag is cleared unless the kept-flag rule holds.
                        if (this.activity.cacheService.isItemKnown(key2) && this.activity.cacheService.getItem(key2).isCached()) {
                            skip = (wifiConnected && this.activity.isCached(key2));
                        }
                        else {
                            skip = true;
                        }
                        if (skip) {
                            continue;
                        }
                        this.activity.cacheService.setCached(key2, false);
                        changed = true;
                    }
                }
            }
            result = changed;
        }
        // Boxed because the raw AsyncTask works with Object results; onPostExecute unboxes it.
        return new Boolean(result);
    }
    
    /**
     * No cleanup is needed; the loops check isCancelled before each item.
     */
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        final Boolean playlistChanged = (Boolean)o;
        // The redraw is skipped when the task was cancelled or nothing changed, and a missing
        // adapter is tolerated.
        if (!this.isCancelled() && (boolean)playlistChanged) {
            final BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
            if (baseAdapter != null) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }
}
