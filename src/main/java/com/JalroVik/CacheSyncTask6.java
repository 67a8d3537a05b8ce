/*
 * Walks the playlist in the background and corrects each track's cache flag and playback state. It
 * returns a Boolean telling whether anything changed. onPostExecute then refreshes the list
 * adapter only for a changed, uncancelled run. With a player service, it also stops stale playing
 * tracks and sets the current track's status from the player. Without one, it only clears stale
 * cached flags.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Brings the cache states of the playlist's tracks in line with the player and the network.
final class CacheSyncTask6 extends AsyncTask<Object, Void, Object> {
    /**
     * Must be set before execute; doInBackground reads it without a null check.
     */
    Audio160076 audio;
    
    CacheSyncTask6() {
        super();
    }
    
    
    @Override
    protected final Object doInBackground(final Object[] params) {
        boolean changedViews = false;
        
        // Without both a playlist and a cache service, no track is touched and the result is
        // false.
        if ((this.audio.playlist != null) && (this.audio.cacheService != null)) {
            // Connectivity is read once, so every track in this run is judged against the same
            // values.
            final boolean connected = ConnectivityUtil.isConnected();
            final boolean cacheCellComplete = ConnectivityUtil.canDownload();
            
            if (this.audio.audioService != null) {
            	// When this playlist is not the player's, currentTrack is AudioItem.empty(); the
            	// status block at the end of the loop also requires playlistSelected, so it does
            	// not run then.
            	final boolean playlistSelected = this.audio.playlist.matches(this.audio.audioService.getPlaylist());
            	final AudioItem currentTrack;
            	
            	if (playlistSelected) {
            		currentTrack = this.audio.audioService.getCurrentItem();
            	}
            	else {
            		currentTrack = AudioItem.empty();
            	}
            	
                final int nTracks = this.audio.playlist.size();
                
                // The loop stops at the next track once the task is cancelled; changes already
                // made stay in the cache.
                for (int i = 0; (i < nTracks) && (!this.isCancelled()); i++) {
                    final AudioItem nextTrack = this.audio.playlist.getItem(i);
                    
                    if (nextTrack != null) {
                        final String nextSource = nextTrack.getUri();
                        final boolean isCurrentTrack = nextTrack.isSameAs(currentTrack);
                        
                        final AudioCacheService cache = this.audio.cacheService;
                        // Tracks unknown to the cache skip these checks, but the current track
                        // still gets its status set below.
                        if (cache.isItemKnown(nextSource)) {
                            CacheItem cacheItem = cache.getItem(nextSource);
                            
                            if (cacheItem.isCached()) {
                                // A cached flag survives only while connected and while the
                                // cache file for that source exists. Otherwise it is cleared.
                                if (!(connected && this.audio.isCached(nextSource))) {
                                    cache.setCached(nextSource, false);
                                    changedViews = true;
                                }
                            }
                            
                            CacheState cacheState = cacheItem.getState();
                            
                            // When caching is allowed, a queued cacheable track that is not an asset
                            // is taken out of the queue.
                            if (cacheCellComplete && (cacheState == CacheState.QUEUED)) {
                                if (nextTrack.isCacheable() && !nextTrack.isAsset()) {
                                    cache.downloadItem(nextTrack.getUri(), false, false);
                                }
                            }
                            else if ((cacheState == CacheState.PLAYING) ||
                                    (cacheState == CacheState.STREAMING))
                            {
                                if (!playlistSelected || !isCurrentTrack) {
                                    cache.setStatus(nextSource, CacheState.STOPPED);
                                    changedViews = true;
                                }
                            }
                        }
                        
                        // The current track's status follows the player: STREAMING or PLAYING
                        // while playing, PAUSED while paused, otherwise left as it is.
                        if (playlistSelected && isCurrentTrack) {
                            final AudioService player = this.audio.audioService;
                            if (player.isPlaying()) {
                                if (player.isStreaming()) {
                                    cache.setStatus(nextSource, CacheState.STREAMING);
                                    changedViews = true;
                                }
                                else {
                                    cache.setStatus(nextSource, CacheState.PLAYING);
                                    changedViews = true;
                                }
                            }
                            else if (player.isPaused()) {
                                cache.setStatus(nextSource, CacheState.PAUSED);
                                changedViews = true;
                            }
                        }
                    }
                }
            }
            else {
                // With no player service there is no current track, so only the cached flags are
                // checked.
                final int nTracks = this.audio.playlist.size();
                
                for (int i = 0; (i < nTracks) && (!this.isCancelled()); i++) {
                    final AudioItem nextTrack = this.audio.playlist.getItem(i);
                    
                    if (nextTrack != null) {
                        final String nextSource = nextTrack.getUri();
                        
                        final AudioCacheService cache = this.audio.cacheService;
                        if (cache.isItemKnown(nextSource)) {
                            CacheItem cacheItem = cache.getItem(nextSource);
                            
                            if (cacheItem.isCached()) {
                                if (!(connected && this.audio.isCached(nextSource))) {
                                    cache.setCached(nextSource, false);
                                    changedViews = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            if (this.audio.playlist != null) {
                final AudioCacheService cache = this.audio.cacheService;
            }
        }
        
        Boolean object = new Boolean(changedViews);
        
        return object;
    }
    
    @Override
    protected final void onCancelled() {
    }
    
    @Override
    protected final void onPostExecute(final Object result) {
        Boolean changed = (Boolean) result;
        
        // onPostExecute runs on the UI thread; a cancelled run or one with no changes leaves the
        // list as it is.
        if (!this.isCancelled()) {
            if (changed) {
                // The list adapter must be a BaseAdapter; any other type throws
                // ClassCastException.
                BaseAdapter viewAdapter = (BaseAdapter) this.audio.getListAdapter();
                
                if (viewAdapter != null) {
                    viewAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
