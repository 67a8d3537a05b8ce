/*
 * Reconciles the cache service's per-item records with Audio160070's playlist on a background
 * thread and redraws the list when a record changes. A known item loses its cached flag unless the
 * network is up and the activity confirms the file. On Wi-Fi, QUEUED items are downloaded, and
 * stale PLAYING or STREAMING states become STOPPED. The item the service is currently playing is
 * set to STREAMING, PLAYING or PAUSED. Without an audio service only the cached flags are checked.
 */
package com.JalroVik;

import android.os.AsyncTask;

final class CacheSyncTaskV22 extends AsyncTask {
    /**
     * Set by CacheServiceConnection8 before execute; every step reads the playlist and both
     * services through it.
     */
    Audio160070 activity;
    
    // Background Thread
    @Override
    protected final Object doInBackground(Object[] params) {
        boolean changed = false;
        
        // A missing playlist or cache service ends the task at once and reports no change.
        if (activity.playlist == null || activity.cacheService == null) {
            return new Boolean(changed);
        }
        
        boolean hasNetwork = ConnectivityUtil.isConnected();
        boolean hasWifi = ConnectivityUtil.canDownload();
        
        // Get current state once
        boolean isPlayingCurrentPlaylist = false;
        AudioItem currentItem = null;
        
        if (activity.audioService != null) {
            // Playback state is read once before the loop, so a track change during the loop is
            // seen only on the next run.
            isPlayingCurrentPlaylist = activity.playlist.matches(activity.audioService.getPlaylist());
            
            if (isPlayingCurrentPlaylist) {
                currentItem = activity.audioService.getCurrentItem();
            } else {
                currentItem = AudioItem.empty();
            }
        }
        
        int count = activity.playlist.size();
        
        if (activity.audioService != null) {
            for (int index = 0; index < count; index++) {
                // Checked once per item; after cancellation onCancelled runs instead of
                // onPostExecute, so no redraw happens.
                if (isCancelled()) {
                    break;
                }
                
                AudioItem item = activity.playlist.getItem(index);
                if (item == null) {
                    continue;
                }
                
                String itemId = item.getUri();
                boolean isItemPlayingFlag = item.isSameAs(currentItem);
                
                // Unknown items skip the cache checks but can still receive a playing status
                // below.
                if (activity.cacheService.isItemKnown(itemId)) {
                    CacheItem cacheItem = activity.cacheService.getItem(itemId);
                    
                    // Reset the cached flag unless both checks pass
                    if (cacheItem.isCached()) {
                        // Example: with no network hasNetwork is false, so a cached item is marked
                        // uncached even if isCached would confirm it.
                        if (!(hasNetwork && Audio160070.isCached(activity, itemId))) {
                            activity.cacheService.setCached(itemId, false);
                            changed = true;
                        }
                    }
                    
                    CacheState state = cacheItem.getState();
                    
                    // Handle WiFi auto-download
                    if (hasWifi && state == CacheState.QUEUED) {
                        // Downloads start only for cacheable, non-asset items; this branch leaves
                        // changed false, so it does not redraw the list.
                        if (item.isCacheable() && !item.isAsset()) {
                            activity.cacheService.downloadItem(item.getUri(), false, false);
                        }
                    }
                    // Handle playback state sync
                    else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) 
                            && (!isPlayingCurrentPlaylist || !isItemPlayingFlag)) {
                        // Because of the else, QUEUED items on Wi-Fi never reach this; any PLAYING
                        // or STREAMING item that is not the one currently playing here becomes
                        // STOPPED.
                        activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                        changed = true;
                    }
                }
                
                // Update state for currently playing item
                if (isPlayingCurrentPlaylist && isItemPlayingFlag) {
                    // A playing item gets STREAMING or PLAYING depending on isStreaming, and a
                    // paused one gets PAUSED; other player states leave its status as it was.
                    if (activity.audioService.isPlaying()) {
                        if (activity.audioService.isStreaming()) {
                            activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                            changed = true;
                        } else {
                            activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                            changed = true;
                        }
                    } else if (activity.audioService.isPaused()) {
                        activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                        changed = true;
                    }
                }
            }
        } else {
            // Without the audio service only the cached flags are checked
            for (int index = 0; index < count; index++) {
                if (isCancelled()) {
                    break;
                }
                
                AudioItem item = activity.playlist.getItem(index);
                if (item == null) {
                    continue;
                }
                
                String itemId = item.getUri();
                
                if (!activity.cacheService.isItemKnown(itemId)) {
                    continue;
                }
                
                CacheItem cacheItem = activity.cacheService.getItem(itemId);
                if (cacheItem.isCached()) {
                    if (!(hasNetwork && Audio160070.isCached(activity, itemId))) {
                        activity.cacheService.setCached(itemId, false);
                        changed = true;
                    }
                }
            }
        }
        
        return new Boolean(changed);
    }
    
    // Called on UI Thread after doInBackground completes
    @Override
    protected final void onPostExecute(Object result) {
        if (isCancelled()) {
            return;
        }
        
        boolean changed = ((Boolean) result).booleanValue();
        
        if (changed) {
            // Notifies the adapter only when the task reported a change, and skips a null adapter.
            android.widget.BaseAdapter adapter = 
                (android.widget.BaseAdapter) activity.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
    
    @Override
    protected final void onCancelled() {}
}
