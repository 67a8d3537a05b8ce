/*
 * Reconciles the cache service's records for each entry of audio.playlist with the network state
 * and the audio service's playback, on a background thread, then notifies the list adapter on the
 * UI thread if anything changed. Nothing is done unless playlist and cacheService are both
 * non-null. With an audio service bound, each known entry's cached flag is checked, queued entries
 * may be sent to download, and stale PLAYING or STREAMING states are set to STOPPED, while the
 * current entry's status follows the player. Without an audio service, only cached flags are
 * checked. The Boolean result records whether any setCached or setStatus call was made.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Worker AsyncTask that keeps the cache states of the playlist items up to date.
 */
final class CacheRefreshTaskV2 extends AsyncTask
{
    /**
     * Must be set before execute, because doInBackground and onPostExecute dereference it without
     * a null check.
     */
    Audio160072 audio;

    @Override
    protected void onCancelled()
    {
    	
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        boolean changed = false;

        // check preconditions
        if (audio.playlist != null && audio.cacheService != null)
        {
            // check network state
            boolean wifi = ConnectivityUtil.isConnected();
            // wifi decides whether a cached flag may stay set, and mobile decides whether queued
            // entries are handed to downloadItem.
            boolean mobile = ConnectivityUtil.canDownload();

            int length = 0;
            String key = "";
            AudioItem item = null;
            AudioItem entry = null;
            CacheItem cacheItem = null;
            CacheState state = CacheState.STOPPED;
            boolean isCurrent = false;
            boolean isCurrentItem = false;

            if (audio.audioService != null)
            {
                // check whether this playlist is the one being played
                isCurrent = audio.playlist.matches(audio.audioService.getPlaylist());
                // If the service is playing another playlist, entries are compared against
                // AudioItem.empty() instead of a current item.
                if (isCurrent)
                {
                    item = audio.audioService.getCurrentItem();
                }
                else
                {
                    item = AudioItem.empty();
                }

                length = audio.playlist.size();

                // Cancellation is checked before each entry, so a cancelled task stops partway and
                // keeps the changes already made.
                for (int i = 0; i < length && !isCancelled(); i++)
                {
                    entry = audio.playlist.getItem(i);

                    if (entry != null)
                    {
                        key = entry.getUri();
                        isCurrentItem = entry.isSameAs(item);

                        // Entries unknown to cacheService skip the cached and state checks, but if
                        // an entry is the current one it still gets a status from the block below.
                        if (audio.cacheService.isItemKnown(key))
                        {
                            cacheItem = audio.cacheService.getItem(key);

                            // A cached flag survives only on wifi with its cache file present.
                            // For example, a cached item seen while on mobile data becomes
                            // uncached.
                            if (cacheItem.isCached() && !(wifi && Audio160072.isCached(audio, key)))
                            {
                                audio.cacheService.setCached(key, false);
                                changed = true;
                            }

                            state = cacheItem.getState();

                            // On mobile, a QUEUED cacheable item that is not an asset is handed to
                            // downloadItem; this alone does not set changed.
                            if (mobile && state == CacheState.QUEUED)
                            {
                                if (entry.isCacheable() && !entry.isAsset())
                                {
                                    audio.cacheService.downloadItem(entry.getUri(), false, false);
                                }
                            }
                            else if (state == CacheState.PLAYING || state == CacheState.STREAMING)
                            {
                                // Example: with isCurrent false, every PLAYING or STREAMING entry
                                // is reset to STOPPED; with isCurrent true, only entries other
                                // than the current one are.
                                if (!isCurrent || !isCurrentItem)
                                {
                                    // set the item to STOPPED

                                    audio.cacheService.setStatus(key, CacheState.STOPPED);
                                    changed = true;
                                }
                            }
                        }

                        // The current entry takes its status from the player: playing while
                        // streaming gives STREAMING, playing otherwise gives PLAYING, and paused
                        // gives PAUSED. Any other player state leaves its status as it is.
                        if (isCurrent && isCurrentItem)
                        {
                            if (audio.audioService.isPlaying())
                            {
                                if (audio.audioService.isStreaming())
                                {
                                    audio.cacheService.setStatus(key, CacheState.STREAMING);
                                    changed = true;
                                }
                                else
                                {
                                    audio.cacheService.setStatus(key, CacheState.PLAYING);
                                    changed = true;
                                }
                            }
                            else if (audio.audioService.isPaused())
                            {
                                audio.cacheService.setStatus(key, CacheState.PAUSED);
                                changed = true;
                            }
                        }
                    }
                }
            }
            else
            {
                // With no audio service bound, no download starts and no status is touched.
                length = audio.playlist.size();

                for (int i = 0; i < length && !isCancelled(); i++)
                {
                    entry = audio.playlist.getItem(i);

                    if (entry != null)
                    {
                        key = entry.getUri();

                        if (audio.cacheService.isItemKnown(key))
                        {
                            cacheItem = audio.cacheService.getItem(key);

                            if (cacheItem.isCached() && !(wifi && Audio160072.isCached(audio, key)))
                            {
                                audio.cacheService.setCached(key, false);
                                changed = true;
                            }
                        }
                    }
                }
            }
        }

        // This flag becomes onPostExecute's result, and it stays false when playlist or
        // cacheService is null.
        return new Boolean(changed);
    }

    /**
     * Runs on the UI thread after doInBackground and skips the refresh if the task was cancelled.
     */
    @Override
    protected void onPostExecute(Object result)
    {
        // check cancellation state
        if (!this.isCancelled())
        {
            Boolean changed = (Boolean)result;

            if (changed)
            {
                // refresh the list adapter if the data in it has changed
                BaseAdapter adapter = (BaseAdapter)audio.getListAdapter();

                // With no adapter set there is nothing to refresh.
                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
