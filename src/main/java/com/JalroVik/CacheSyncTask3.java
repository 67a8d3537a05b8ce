/*
 * Walks the owner's playlist on a background thread and corrects each known item's record in the
 * cache service. It clears the cached flag when there is no connection or the owner's isCached
 * check fails, starts queued downloads, and sets playing, streaming, paused or stopped states from
 * the audio service. It returns whether any record changed. onPostExecute then refreshes the list
 * adapter on the UI thread unless the task was cancelled. The owner field must be set before
 * execute, since both services and the adapter are read through it.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask3 extends AsyncTask<Object, Object, Object> {
    /**
     * Set by the creator before execute; every step reads the playlist, the services and the
     * adapter through it.
     */
    Audio160062 owner;

    CacheSyncTask3() {
    }

    // Brings the cache states of the playlist items in line with the player
    @Override
    protected final Object doInBackground(Object[] params) {
        // Set to true by any setCached or setStatus call, and returned as the result. It starts
        // false, so an empty or unbound run triggers no list refresh.
        boolean needsUpdate = false;
        // Without a playlist or a cache service there is nothing to reconcile, and the result
        // stays false.
        if (owner.playlist == null || owner.cacheService == null) {
            if (owner.playlist != null) {
                AudioCacheService audioCacheService = owner.cacheService;
            }
        } else {
            // Connectivity is read once per run, so every item is judged against the same answers
            // even if the network changes mid-loop.
            boolean can2G = ConnectivityUtil.isConnected();
            boolean can3G = ConnectivityUtil.canDownload();
            int last;
            AudioItem currentCacheItem;
            boolean isTransientItem;
            CacheItem existingCacheItem;
            boolean isitemInCache;
            CacheState currentState;
            int lastItem;
            String itemCacheKey;
            AudioItem audioitem;
            // With an audio service bound, playback state is also applied; otherwise only the
            // cached flags are checked, in the else branch.
            if (owner.audioService != null) {
                // useCache is true only when the service holds a playlist matching this one;
                // otherwise AudioItem.empty() is compared against instead of the service's current
                // item.
                boolean useCache = owner.playlist.matches(owner.audioService.getPlaylist());
                currentCacheItem = useCache ? owner.audioService.getCurrentItem() : AudioItem.empty();
                last = owner.playlist.size();
                lastItem = 0;
                // Cancellation is checked before each item, so a cancelled run stops early and
                // still returns what it found so far.
                while (lastItem < last && !isCancelled()) {
                    audioitem = owner.playlist.getItem(lastItem);
                    if (audioitem != null) {
                        itemCacheKey = audioitem.getUri();
                        isTransientItem = audioitem.isSameAs(currentCacheItem);
                        if (owner.cacheService.isItemKnown(itemCacheKey)) {
                            // getItem is reached only after isItemKnown returned true for the same
                            // key.
                            existingCacheItem = owner.cacheService.getItem(itemCacheKey);
                            isitemInCache = existingCacheItem.isCached();
                            // A cached item keeps its flag only if canUseCache passed and its cache
                            // file exists. Every other cached item is uncached.
                            if (isitemInCache) {
                                boolean alwaysCached;
                                if (can2G && owner.isCached(itemCacheKey)) {
                                    alwaysCached = true;
                                } else {
                                    alwaysCached = false;
                                }
                                if (!alwaysCached) {
                                    owner.cacheService.setCached(itemCacheKey, false);
                                    needsUpdate = true;
                                }
                            }
                            currentState = existingCacheItem.getState();
                            // A queued item starts downloading only when canDownload passed and it is
                            // a cacheable item that is not an asset.
                            if (can3G && currentState == CacheState.QUEUED) {
                                if (audioitem.isCacheable() && !audioitem.isAsset()) {
                                    owner.cacheService.downloadItem(audioitem.getUri(), false, false);
                                }
                            } else if ((currentState == CacheState.PLAYING || currentState == CacheState.STREAMING) && (!useCache || !isTransientItem)) {
                                // A playing or streaming record that is no longer the current item
                                // of the matching playlist is reset to STOPPED. A QUEUED record
                                // reaches this test only when canDownload failed, and it is left
                                // as it is, since it is neither PLAYING nor STREAMING.
                                owner.cacheService.setStatus(itemCacheKey, CacheState.STOPPED);
                                needsUpdate = true;
                            }
                        }
                        // This runs even for items the cache service did not report as known.
                        // Example: a service playing a stream gives STREAMING, a paused one gives
                        // PAUSED, and a stopped one leaves the record untouched.
                        if (useCache && isTransientItem) {
                            if (owner.audioService.isPlaying()) {
                                if (owner.audioService.isStreaming()) {
                                    owner.cacheService.setStatus(itemCacheKey, CacheState.STREAMING);
                                    needsUpdate = true;
                                } else {
                                    owner.cacheService.setStatus(itemCacheKey, CacheState.PLAYING);
                                    needsUpdate = true;
                                }
                            } else {
                                boolean pauseFlag;
                                if (owner.audioService.isPaused()) {
                                    pauseFlag = true;
                                } else {
                                    pauseFlag = false;
                                }
                                if (pauseFlag) {
                                    owner.cacheService.setStatus(itemCacheKey, CacheState.PAUSED);
                                    needsUpdate = true;
                                }
                            }
                        }
                    }
                    lastItem++;
                }
            } else {
                // Without the audio service, each known cached item is still checked against
                // isConnected and isCached, but no state changes or downloads happen.
                last = owner.playlist.size();
                for (lastItem = 0; lastItem < last; lastItem++) {
                    if (!isCancelled()) {
                        audioitem = owner.playlist.getItem(lastItem);
                        if (audioitem != null) {
                            itemCacheKey = audioitem.getUri();
                            // isTransientItem is reused here: it first holds whether the record
                            // exists, then whether the cached flag may stay.
                            isTransientItem = owner.cacheService.isItemKnown(itemCacheKey);
                            if (isTransientItem) {
                                existingCacheItem = owner.cacheService.getItem(itemCacheKey);
                                isitemInCache = existingCacheItem.isCached();
                                if (isitemInCache) {
                                    if (can2G && owner.isCached(itemCacheKey)) {
                                        isTransientItem = true;
                                    } else {
                                        isTransientItem = false;
                                    }
                                    if (!isTransientItem) {
                                        owner.cacheService.setCached(itemCacheKey, false);
                                        needsUpdate = true;
                                    }
                                }
                            }
                        }
                    } else {
                        // Unlike the first loop, a cancelled run returns from here with the flag
                        // gathered so far.
                        return Boolean.valueOf(needsUpdate);
                    }
                }
            }
        }
        // The boolean is autoboxed, so onPostExecute always receives a non-null Boolean to unbox.
        return needsUpdate;
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final void onPostExecute(Object returnBoolean) {
        boolean needsUpdate = ((Boolean) returnBoolean).booleanValue();
        // A cancelled task skips the refresh, and a run with no changes leaves the adapter alone.
        if (!isCancelled() && needsUpdate) {
            // The adapter is read from the owner at this moment; if none is set yet, nothing is
            // notified.
            BaseAdapter adapter = (BaseAdapter) owner.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
