/*
 * Runs in the background over an Audio160060 playlist and brings each item's AudioCacheService
 * entry in line with connectivity and playback. It clears cached flags, may download queued items,
 * stops stale playing or streaming states and sets the live state of the current item. The
 * activity field must be set before execute. When doInBackground reports a change, onPostExecute
 * refreshes the list adapter, unless the task was cancelled.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask2 extends AsyncTask<Object, Object, Object> {
    /**
     * Set by the creator before execute. It is read on the worker thread in doInBackground and on
     * the UI thread in onPostExecute.
     */
    Audio160060 activity;

    CacheSyncTask2() {
    }

    // Brings the cache states of the playlist items in line with the current playback; returns whether anything changed.
    @Override
    protected final Object doInBackground(Object[] objArr) {
        boolean changed;
        int i = 0;
        // With no playlist or no cache service, nothing is touched and the result is false.
        if (this.activity.playlist == null || this.activity.audioCacheService == null) {
            if (this.activity.playlist != null) {
                AudioCacheService service = this.activity.audioCacheService;
            }
            changed = false;
        } else {
            // Both connectivity flags are read once per pass, so a change during the loop takes
            // effect only on the next run.
            boolean keepPlayingCached = ConnectivityUtil.isConnected();
            boolean autoDownload = ConnectivityUtil.canDownload();
            if (this.activity.audioService != null) {
                boolean isCurrentPlaylist = this.activity.playlist.matches(this.activity.audioService.getPlaylist());
                // currentItem comes from the service only when the service plays this same
                // playlist; otherwise items are compared against AudioItem.empty().
                AudioItem currentItem = isCurrentPlaylist ? this.activity.audioService.getCurrentItem() : AudioItem.empty();
                int size = this.activity.playlist.size();
                changed = false;
                // Cancellation is checked before each item, so a cancelled pass stops early and
                // returns whatever it changed so far.
                for (int i2 = 0; i2 < size && !isCancelled(); i2++) {
                    AudioItem item = this.activity.playlist.getItem(i2);
                    if (item != null) {
                        String url = item.getUri();
                        boolean isCurrent = item.isSameAs(currentItem);
                        if (this.activity.audioCacheService.isItemKnown(url)) {
                            CacheItem cacheItem = this.activity.audioCacheService.getItem(url);
                            // The cached flag is cleared unless isConnected() is true and the
                            // activity reports the URL as cached; for example, when not connected,
                            // every cached known item is cleared.
                            if (cacheItem.isCached() && !(keepPlayingCached && this.activity.isCached(url))) {
                                this.activity.audioCacheService.setCached(url, false);
                                changed = true;
                            }
                            CacheState state = cacheItem.getState();
                            // A QUEUED item is downloaded only when canDownload() holds and the
                            // item is cacheable and not an asset. When canDownload() is false, a
                            // QUEUED item falls through to the PLAYING/STREAMING test and fails
                            // it.
                            if (autoDownload && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.isAsset()) {
                                    this.activity.audioCacheService.downloadItem(item.getUri(), false, false);
                                }
                            } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                                // A PLAYING or STREAMING entry is set to STOPPED unless it is the
                                // service's current item in this playlist.
                                if (!isCurrentPlaylist || !isCurrent) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }
                        // This block does not require isItemKnown. STREAMING is chosen over
                        // PLAYING while the service streams, PAUSED is set when paused, and any
                        // other player state leaves the status alone.
                        if (isCurrentPlaylist && isCurrent) {
                            if (this.activity.audioService.isPlaying()) {
                                if (this.activity.audioService.isStreaming()) {
                                    this.activity.audioCacheService.setStatus(url, CacheState.STREAMING);
                                    changed = true;
                                } else {
                                    this.activity.audioCacheService.setStatus(url, CacheState.PLAYING);
                                    changed = true;
                                }
                            } else if (this.activity.audioService.isPaused()) {
                                this.activity.audioCacheService.setStatus(url, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service, only the cached-flag rule is applied; statuses and
                // downloads are left alone.
                int size = this.activity.playlist.size();
                changed = false;
                while (i < size && !isCancelled()) {
                    AudioItem item = this.activity.playlist.getItem(i);
                    if (item != null) {
                        String url = item.getUri();
                        if (this.activity.audioCacheService.isItemKnown(url) && this.activity.audioCacheService.getItem(url).isCached() && !(keepPlayingCached && this.activity.isCached(url))) {
                            this.activity.audioCacheService.setCached(url, false);
                            changed = true;
                        }
                    }
                    i++;
                }
            }
        }
        // True when at least one setCached or setStatus call was made; downloadItem alone does not
        // count as a change.
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Object obj) {
        // The refresh is skipped when the task is cancelled. notifyDataSetChanged runs only for a
        // true result and a non-null adapter.
        if (!isCancelled()) {
            if (((Boolean) obj).booleanValue()) {
                BaseAdapter baseAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }
}
