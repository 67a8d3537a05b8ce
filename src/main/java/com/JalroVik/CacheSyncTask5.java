/*
 * Reconciles each playlist item's cache entry with connectivity, the cache files on disk and the
 * playback service on a background thread, then refreshes the list on the UI thread if any entry
 * was changed. The audio field must be set before execute(), as the cache service connection does.
 * doInBackground returns a Boolean that onPostExecute unboxes. Both item loops stop early once the
 * task is cancelled.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Syncs the cached flags and states of the playlist's items with the cache and playback services,
// refreshing the list when anything changed
final class CacheSyncTask5 extends AsyncTask<Object, Integer, Object> {
    @Override
    protected Object doInBackground(Object[] nothing) {
        // Set to true after any setCached or setStatus call, not only after a removal; it is the
        // only result handed to onPostExecute.
        boolean removed = false;

        // With no playlist or no cache service, nothing is checked and false is returned, so the
        // list is left as is.
        if ((audio.playlist != null) && (audio.audioCacheService != null)) {
            // Both connectivity values are read once per run, so a change during the loop is not
            // seen until the next execution.
            boolean ringtone = ConnectivityUtil.isConnected();
            boolean notification = ConnectivityUtil.canDownload();

            if (audio.audioService != null) {
                // True only when the service is playing from a playlist that matches ours; only
                // then can an item count as the current one.
                boolean individual = audio.playlist.matches(audio.audioService.getPlaylist());

                // When the playlists differ, the empty item stands in, so isSameAs below is
                // expected to be false for every entry.
                AudioItem item = (individual ? audio.audioService.getCurrentItem() : AudioItem.empty());

                // isCancelled is checked before each item, so a cancel takes effect after the item
                // being processed.
                for (int i = 0, count = audio.playlist.size(); (i < count) && (! isCancelled()); ++i) {
                    AudioItem playlistItem = audio.playlist.getItem(i);

                    if (playlistItem != null) {
                        String playlistKey = playlistItem.getUri();

                        boolean itemIsCurrentItem = playlistItem.isSameAs(item);

                        // getItem is only called for keys the cache service already knows, so
                        // unknown items skip straight to the current-item check.
                        if (audio.audioCacheService.isItemKnown(playlistKey)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(playlistKey);

                            if (cacheItem.isCached()) {
                                // Clear the cached flag unless connected and the cache file exists
                                if (! (ringtone && audio.isCached(playlistKey))) {
                                    audio.audioCacheService.setCached(playlistKey, false);
                                    removed = true;
                                }
                            }

                            CacheState playlistState = cacheItem.getState();

                            // Queued items that are cacheable and not assets get downloaded
                            if (notification && (playlistState == CacheState.QUEUED)) {
                                // Queued items download only when cacheable and not assets. The
                                // else branch means a QUEUED item never gets the
                                // stale-state check.
                                if (playlistItem.isCacheable() && (! playlistItem.isAsset()))
                                    audio.audioCacheService.downloadItem(playlistItem.getUri(), false, false);
                            }
                            // A playing or streaming state is stale unless this is the service's current item
                            else if ((playlistState == CacheState.PLAYING) || (playlistState == CacheState.STREAMING)) {
                                // Example: an entry in STREAMING whose playlist matches the
                                // service's but which is not the current item is set to STOPPED
                                // and marks the run as changed.
                                if (! individual || ! itemIsCurrentItem) {
                                    audio.audioCacheService.setStatus(playlistKey, CacheState.STOPPED);
                                    removed = true;
                                }
                            }
                        }

                        // Restore state indicators for the currently active item
                        if (individual && itemIsCurrentItem) {
                            // The live service state overrides whatever was set above: playing and
                            // streaming gives STREAMING, playing alone gives PLAYING, paused gives
                            // PAUSED, and anything else leaves the entry unchanged. These calls
                            // are made on every run while the current item is playing or paused,
                            // so such runs always report a change.
                            if (audio.audioService.isPlaying()) {
                                if (audio.audioService.isStreaming()) {
                                    audio.audioCacheService.setStatus(playlistKey, CacheState.STREAMING);
                                    removed = true;
                                }
                                else {
                                    audio.audioCacheService.setStatus(playlistKey, CacheState.PLAYING);
                                    removed = true;
                                }
                            }
                            else if (audio.audioService.isPaused()) {
                                audio.audioCacheService.setStatus(playlistKey, CacheState.PAUSED);
                                removed = true;
                            }
                        }
                    }
                }
            }
            else
                for (int i = 0, count = audio.playlist.size(); (i < count) && (! isCancelled()); ++i) {
                    AudioItem playlistItem = audio.playlist.getItem(i);

                    if (playlistItem != null) {
                        String playlistKey = playlistItem.getUri();

                        if (audio.audioCacheService.isItemKnown(playlistKey)) {
                            CacheItem cacheItem = audio.audioCacheService.getItem(playlistKey);

                            if (cacheItem.isCached()) {
                                // Clear the cached flag unless connected and the cache file exists
                                if (! (ringtone && audio.isCached(playlistKey))) {
                                    audio.audioCacheService.setCached(playlistKey, false);
                                    removed = true;
                                }
                            }
                        }
                    }
                }
        }

        // The boxed result is the only value passed to onPostExecute.
        return new Boolean(removed);
    }



    @Override
    protected void onPostExecute(Object data) {
        boolean removed = (Boolean)data;

        // A result that arrives after cancellation is ignored.
        if (! isCancelled()) {
            if (removed) {
                // Update the display
                BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();

                // The adapter may not be set yet, and in that case no refresh happens.
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * A cancelled run never refreshes the adapter.
     */
    @Override
    protected void onCancelled() { }


    /**
     * Not final and not set by a constructor, so it must be assigned before the task runs.
     */
    Audio160073 audio;
}
