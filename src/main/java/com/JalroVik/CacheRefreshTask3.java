/*
 * Background pass for Audio160067 that brings cache indicators in line with connectivity and the
 * player service. Each playlist item has stale cached flags cleared and queued downloads started
 * when allowed. Leftover playing or streaming states are set to stopped, and the item the service
 * is playing gets its current state. The Boolean result tells onPostExecute whether to redraw the
 * list adapter. The activity field must be assigned before execute.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background task that updates caching indicators.
 */
final class CacheRefreshTask3 extends AsyncTask {

    /**
     * Set before execute; playlist, services and adapter are all reached through it.
     */
    Audio160067 activity;

    @Override
    protected final Object doInBackground(Object[] aFirst) {

        if ((activity.playlist == null) ||
            (activity.cacheService == null)) {
            // A missing playlist or cache service ends the run with no change reported.
            return new Boolean(false);
        }

        // Both connectivity values are taken once and reused for every item.
        boolean networkState = ConnectivityUtil.isConnected();
        boolean nextToCache = ConnectivityUtil.canDownload();
        boolean updatedState = false;

        // With no player service bound, only cached flags are checked; nothing is downloaded or
        // repainted.
        if (activity.audioService == null) {
            // no player service, only check the cached flags
            int itemsCount = activity.playlist.size();
            for (int tIter = 0; tIter < itemsCount; tIter++) {

                if (isCancelled()) {
                    break;
                }

                AudioItem workItem = activity.playlist.getItem(tIter);
                if (workItem == null) {
                    continue;
                }

                String workId = workItem.getUri();
                // The flag is cleared only for items the cache service knows that are marked
                // cached, when the network is down or the activity says the item is not cached.
                // Online with isCached true keeps the flag.
                if (activity.cacheService.isItemKnown(workId)
                        && activity.cacheService.getItem(workId).isCached()
                        && !(networkState && activity.isCached(workId))) {
                    activity.cacheService.setCached(workId, false);
                    updatedState = true;
                }
            }
            return new Boolean(updatedState);
        }

        // get info about playing item
        boolean playlistPlaying = false;
        AudioItem playingItem = null;

        Playlist currPlaylist = activity.audioService.getPlaylist();
        // If the service plays another playlist, playlistPlaying stays false and no item is
        // painted below.
        playlistPlaying = activity.playlist.matches(currPlaylist);

        if (playlistPlaying) {
            playingItem = activity.audioService.getCurrentItem();
        }
        else {
            // no playing item found
            playingItem = AudioItem.empty();
        }

        // cache next items and update playing item state
        int itemsCount = activity.playlist.size();
        AudioItem workItem = null;
        String workId = null;

        for (int tIter = 0; tIter < itemsCount; tIter++) {

            // Stops at the next item after cancel; onPostExecute is then not called, so the
            // partial result is discarded.
            if (isCancelled()) {
                break;
            }

            workItem = activity.playlist.getItem(tIter);

            // Null playlist entries are passed over.
            if (workItem == null) {
                continue;
            }

            workId = workItem.getUri();
            boolean matchesPlaying = workItem.isSameAs(playingItem);

            // chance that item was uncached remotely, check sanity
            if (activity.cacheService.isItemKnown(workId)) {

                CacheItem workCacheItem = activity.cacheService.getItem(workId);
                if (workCacheItem.isCached() && !(networkState && activity.isCached(workId))) {
                    activity.cacheService.setCached(workId, false);
                    updatedState = true;
                }
                // check the flag to precache ahead
                CacheState workState = workCacheItem.getState();
                // Downloads happen only for QUEUED items when canDownload was true, and only for
                // cacheable non-asset items.
                if (nextToCache && (workState == CacheState.QUEUED)) {
                    if (workItem.isCacheable() && !workItem.isAsset()) {
                        activity.cacheService.downloadItem(workItem.getUri(), false, false);
                    }
                }
                else if (workState == CacheState.PLAYING || workState == CacheState.STREAMING) {
                    // ensure stopped state of items other than playing
                    if (!playlistPlaying || !matchesPlaying) {
                        activity.cacheService.setStatus(workId, CacheState.STOPPED);
                        updatedState = true;
                    }
                }

            }

            // paint playing item
            if (playlistPlaying && matchesPlaying) {
                // The matching item is marked STREAMING or PLAYING while the service plays, or
                // PAUSED when paused; in any other player state its status is not touched.
                if (activity.audioService.isPlaying()) {
                    if (activity.audioService.isStreaming()) {
                        activity.cacheService.setStatus(workId, CacheState.STREAMING);
                        updatedState = true;
                    }
                    else {
                        activity.cacheService.setStatus(workId, CacheState.PLAYING);
                        updatedState = true;
                    }
                }
                else if (activity.audioService.isPaused()) {
                    activity.cacheService.setStatus(workId, CacheState.PAUSED);
                    updatedState = true;
                }
            }

        }

        // True when at least one cache record was written during the pass.
        return new Boolean(updatedState);

    }

    @Override
    protected final void onCancelled() {
        // do nothing
        return;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean updatedState = (Boolean) result;
        // The list is redrawn only when the task was not cancelled and a record changed.
        if (!isCancelled() && updatedState) {
            // rebuild items list for changed state
            BaseAdapter tTarget = ((BaseAdapter) activity.getListAdapter());
            // A null adapter means there is no list to redraw yet.
            if (tTarget != null) {
                tTarget.notifyDataSetChanged();
            }
        }
        return;
    }

}
