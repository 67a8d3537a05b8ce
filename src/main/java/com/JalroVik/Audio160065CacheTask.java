/*
 * Runs off the UI thread to bring the cache service's per-item cached flags and states in line
 * with connectivity and the audio player, then refreshes the list on the UI thread if anything
 * changed. doInBackground walks the activity's playlist and returns a Boolean that is true when at
 * least one flag or state was written. onPostExecute reads that Boolean and calls
 * notifyDataSetChanged. Both steps read the shared activity field, which the constructor does not
 * set.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// This is used to sync the cache state of the playlist items with the
// audio service and the connection state.

final class Audio160065CacheTask extends AsyncTask {

    Audio160065CacheTask() {
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Set whenever a cached flag or state is written, and returned as the result that tells
        // onPostExecute whether to redraw.
        boolean syncNotice = false;

        // With no playlist or no cache service nothing is touched and the result is false.
        if ((activity.playlist != null) && (activity.cacheService != null)) {
            boolean isConnected = ConnectivityUtil.isConnected();
            boolean isAutoDownload = ConnectivityUtil.canDownload();
            AudioItem currItem;
            boolean serviceRunning;
            int playlistCount;

            if (activity.audioService != null) {

                // Audio media player is available.

                serviceRunning = activity.playlist.matches(activity.audioService.getPlaylist());
                // serviceRunning is true only when the player holds this same playlist; otherwise
                // currItem is the empty item, so no entry counts as current.
                if (serviceRunning)
                    currItem = activity.audioService.getCurrentItem();
                else
                    currItem = AudioItem.empty();
                playlistCount = activity.playlist.size();
                for (int i = 0; i < playlistCount; i++) {
                    // Checked before every item, so a cancelled task stops midway and items
                    // already updated keep their new values.
                    if (isCancelled())
                        break;

                    AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        String key = item.getUri();
                        boolean currentItem = item.isSameAs(currItem);

                        if (activity.cacheService.isItemKnown(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);

                            if (cacheItem.isCached()) {
                                // The flag is cleared when offline or when the activity reports
                                // the key as not cached, e.g. a cached item while disconnected
                                // becomes uncached and syncNotice turns true.
                                if (!isConnected || !activity.isCached(key)) {
                                    activity.cacheService.setCached(key, false);
                                    syncNotice = true;
                                }
                            }
                            CacheState state = cacheItem.getState();

                            // If auto-download has been enabled and this item is in the queued state, start it.

                            if (isAutoDownload && (state == CacheState.QUEUED)) {
                                if (item.isCacheable() && !item.isAsset())
                                    activity.cacheService.downloadItem(item.getUri(), false, false);
                            } else if ((state == CacheState.PLAYING) || (state == CacheState.STREAMING)) {
                                // A PLAYING or STREAMING state left on an item that is not the
                                // player's current one is reset to STOPPED.
                                if (!serviceRunning || !currentItem) {
                                    activity.cacheService.setStatus(key, CacheState.STOPPED);
                                    syncNotice = true;
                                }
                            }
                        }

                        // Mark the current item with the player's state.

                        if (serviceRunning && currentItem) {
                            // Runs after the reset above, so the current item ends with the
                            // player's live state: playing and streaming gives STREAMING, other
                            // playing gives PLAYING, paused gives PAUSED, anything else leaves it
                            // unchanged; while playing, syncNotice is true on every run.
                            if (activity.audioService.isPlaying()) {
                                if (activity.audioService.isStreaming()) {
                                    activity.cacheService.setStatus(key, CacheState.STREAMING);
                                    syncNotice = true;
                                } else {
                                    activity.cacheService.setStatus(key, CacheState.PLAYING);
                                    syncNotice = true;
                                }
                            } else if (activity.audioService.isPaused()) {
                                activity.cacheService.setStatus(key, CacheState.PAUSED);
                                syncNotice = true;
                            }
                        }
                    }
                }
            } else {

                // Audio media player is not available.

                playlistCount = activity.playlist.size();
                // Without a player only cached flags are checked; item states are left as they
                // are.
                for (int i = 0; i < playlistCount; i++) {
                    if (isCancelled())
                        break;

                    AudioItem item = activity.playlist.getItem(i);

                    if (item != null) {
                        String key = item.getUri();
                        if (activity.cacheService.isItemKnown(key)) {
                            CacheItem cacheItem = activity.cacheService.getItem(key);

                            if (cacheItem.isCached()) {
                                if (!isConnected || !activity.isCached(key)) {
                                    activity.cacheService.setCached(key, false);
                                    syncNotice = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        // Boxed so onPostExecute can cast it back to the change flag.
        return new Boolean(syncNotice);
    }

    @Override
    protected final void onPostExecute(Object result) {
        // Runs on the UI thread; a cancelled task skips the refresh, and the list redraws only
        // when doInBackground reported a change.
        if (!isCancelled()) {
            Boolean playSync = (Boolean)result;

            if (playSync.booleanValue()) {
                BaseAdapter listAdapter = (BaseAdapter)activity.getListAdapter();

                if (listAdapter != null)
                    listAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected final void onCancelled() {
    }

    /**
     * Must be assigned before the task is executed, since doInBackground reads it at once.
     */
    Audio160065 activity;
}
