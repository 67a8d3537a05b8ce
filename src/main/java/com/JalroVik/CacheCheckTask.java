/*
 * Reconciles the per-item cache records of Audio160066's playlist with connectivity and the player
 * service on a background thread, and reports whether anything changed. doInBackground visits each
 * playlist item. It clears cached flags that no longer hold, starts downloads of queued items when
 * downloading is allowed, resets stale playing states to stopped, and marks the playing item as
 * playing, streaming or paused. onPostExecute then redraws the list only if something changed and
 * the task was not cancelled. The activity field must be set before execute.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background cache check task.
 */
final class CacheCheckTask extends AsyncTask {

    /**
     * Assigned by the creator before execute; every step reads the playlist, both services and the
     * list adapter through it.
     */
    Audio160066 activity;

    @Override
    protected final Object doInBackground(Object[] aFirst) {

        // check sanity
        if ((activity.playlist == null) ||
            (activity.cacheService == null)) {
            // Returning false makes onPostExecute skip the list redraw.
            return new Boolean(false);
        }

        // Connectivity is read once per run, so every item is judged against the same snapshot.
        boolean networkState = ConnectivityUtil.isConnected();
        boolean nextToCache = ConnectivityUtil.canDownload();
        boolean itemChanged = false;

        // Without a player service no item can be painted as playing, so this pass only clears
        // stale cached flags; no downloads start and no status changes.
        if (activity.audioService == null) {
            // no player service, only check the cached flags
            int itemsCount = activity.playlist.size();
            for (int tIter = 0; tIter < itemsCount; tIter++) {

                if (isCancelled()) {
                    break;
                }

                AudioItem iteratedItem = activity.playlist.getItem(tIter);
                if (iteratedItem == null) {
                    continue;
                }

                String itemId = iteratedItem.getUri();
                // The flag is cleared for a known, cached item when the network is down or the
                // activity no longer reports it cached. For example, offline makes networkState
                // false, the negated term true, and the flag is reset.
                if (activity.cacheService.isItemKnown(itemId)
                        && activity.cacheService.getItem(itemId).isCached()
                        && !(networkState && activity.isCached(itemId))) {
                    activity.cacheService.setCached(itemId, false);
                    itemChanged = true;
                }
            }
            return new Boolean(itemChanged);
        }

        // get info about playing item
        boolean playlistPlaying = false;
        AudioItem playingItem = null;
        Playlist playlistFound = activity.audioService.getPlaylist();
        // When the playlists differ, playlistPlaying is false, so the paint step below is skipped
        // for every item whatever isSameAs returns.
        playlistPlaying = activity.playlist.matches(playlistFound);
        if (playlistPlaying) {
            playingItem = activity.audioService.getCurrentItem();
        }
        else {
            playingItem = AudioItem.empty();
        }

        // pre-cache upcoming items and update playing item state
        int itemsCount = activity.playlist.size();
        AudioItem iteratedItem = null;
        String itemId = null;

        for (int tIter = 0; tIter < itemsCount; tIter++) {

            // Cancellation is checked per item. A cancelled AsyncTask gets onCancelled instead of
            // onPostExecute, so a partial result never refreshes the list.
            if (isCancelled()) {
                // exit out of loop on cancel
                break;
            }

            iteratedItem = activity.playlist.getItem(tIter);
            // Null entries are skipped instead of ending the whole pass.
            if (iteratedItem == null) {
                continue;
            }

            itemId = iteratedItem.getUri();
            boolean matchesPlaying = iteratedItem.isSameAs(playingItem);

            // chance that item was uncached remotely, check sanity
            if (activity.cacheService.isItemKnown(itemId)) {

                CacheItem currItem = activity.cacheService.getItem(itemId);
                if (currItem.isCached() && !(networkState && activity.isCached(itemId))) {
                    activity.cacheService.setCached(itemId, false);
                    itemChanged = true;
                }
                // check the flag to precache ahead
                CacheState currState = currItem.getState();
                // Queued items are downloaded only if pre-caching is allowed, the item is
                // cacheable and not an asset.
                if (nextToCache && (currState == CacheState.QUEUED)) {
                    // Only QUEUED items that are cacheable and not assets start a download, and
                    // only when canDownload allowed it; downloadItem gets both flags false.
                    if (iteratedItem.isCacheable() && !iteratedItem.isAsset()) {
                        activity.cacheService.downloadItem(iteratedItem.getUri(), false, false);
                    }
                }
                else if (currState == CacheState.PLAYING || currState == CacheState.STREAMING) {
                    // ensure stopped state of items other than playing
                    if (!playlistPlaying || !matchesPlaying) {
                        // A PLAYING or STREAMING state is reset to STOPPED unless this item is the
                        // one the service plays from this playlist, so an earlier track loses its
                        // indicator.
                        activity.cacheService.setStatus(itemId, CacheState.STOPPED);
                        itemChanged = true;
                    }
                }

            }

            // paint playing item
            if (playlistPlaying && matchesPlaying) {
                // Playing while streaming gives STREAMING, playing otherwise gives PLAYING, and
                // paused gives PAUSED. If the service is neither playing nor paused, the status is
                // left as it is. This runs after the reset above, so the playing item ends up with
                // the fresh state.
                if (activity.audioService.isPlaying()) {
                    if (activity.audioService.isStreaming()) {
                        activity.cacheService.setStatus(itemId, CacheState.STREAMING);
                        itemChanged = true;
                    }
                    else {
                        activity.cacheService.setStatus(itemId, CacheState.PLAYING);
                        itemChanged = true;
                    }
                }
                else if (activity.audioService.isPaused()) {
                    activity.cacheService.setStatus(itemId, CacheState.PAUSED);
                    itemChanged = true;
                }
            }

        }

        // True if any setCached or setStatus call was made, even one that wrote the same value
        // again; while an item plays, each pass reports a change.
        return new Boolean(itemChanged);

    }

    @Override
    protected final void onCancelled() {
        // do nothing
        return;
    }

    @Override
    protected final void onPostExecute(Object result) {
        Boolean changed = (Boolean) result;
        // Unboxing assumes a non-null result, which every return path above provides.
        if (!isCancelled() && changed) {
            // rebuild items list for changed state
            BaseAdapter adapter = ((BaseAdapter) activity.getListAdapter());
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        return;
    }

}
