package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Brings each playlist item's cache flag and play state in line with the services; the result says
 * whether the list view needs a refresh.
 */
final class LoadCacheStateTask extends AsyncTask {
	Audio160057 activity;
	
	@Override
	protected final Object doInBackground(Object[] objects) {
		
		boolean listChanged = false;
		
		// Without a playlist or cache service nothing is touched and false is returned.
		if (activity.playlist != null && activity.cacheService != null) {
			
			final boolean wifiConnected = ConnectivityUtil.isConnected();
			final boolean downloadAllowed = ConnectivityUtil.canDownload();
			
			if (activity.audioService != null) {
				
				// check if the playlist contains the audio service's playlist
				boolean inAudioService = activity.playlist.matches(activity.audioService.getPlaylist());
				
				// get the current item from the audio service
				AudioItem current = inAudioService ? activity.audioService.getCurrentItem() : AudioItem.empty();
				
				final int size = activity.playlist.size();
				
				// Cancellation is checked per item, so a cancelled run stops partway and changes
				// already made stay.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						
						boolean sameAsCurrent = item.isSameAs(current);
						
						// check cache status
						if (activity.cacheService.isItemKnown(key)) {
							
							CacheItem cacheItem = activity.cacheService.getItem(key);
							// unset the cached status unless there is a connection and the cache file exists
							if (cacheItem.isCached() && !(wifiConnected && activity.isCached(key))) {
								activity.cacheService.setCached(key, false);
								listChanged = true;
							}
							
							CacheState status = cacheItem.getState();
							// A queued item is downloaded only when downloads are allowed and it is
							// a cacheable item that is not an asset.
							if (downloadAllowed && status == CacheState.QUEUED) {
								
								// cache is queued, start the download if needed
								if (item.isCacheable() && !item.isAsset()) {
									activity.cacheService.downloadItem(item.getUri(), false, false);
								}
							} else if (status == CacheState.PLAYING || status == CacheState.STREAMING) {
								// cache status is playing or streaming, but the item is not the one being played
								if (!inAudioService || !sameAsCurrent) {
									activity.cacheService.setStatus(key, CacheState.STOPPED);
									listChanged = true;
								}
							}
						}
						
						// check player status
						if (inAudioService && sameAsCurrent) {
							// item is the current audio service item, check player status
							if (activity.audioService.isPlaying()) {
								if (activity.audioService.isStreaming()) {
									// listChanged is set on every state write, even if the state
									// was already the same.
									activity.cacheService.setStatus(key, CacheState.STREAMING);
									listChanged = true;
								} else {
									activity.cacheService.setStatus(key, CacheState.PLAYING);
									listChanged = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(key, CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
			} else {
				// no audio service, check cache status
				final int size = activity.playlist.size();
				// Without an audio service only cached flags are cleared; play states are left as
				// they are.
				for (int i = 0; i < size && !isCancelled(); i++) {
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String key = item.getUri();
						// unset the cached status unless there is a connection and the cache file exists
						if (activity.cacheService.isItemKnown(key) && activity.cacheService.getItem(key).isCached() && !(wifiConnected && activity.isCached(key))) {
							activity.cacheService.setCached(key, false);
							listChanged = true;
						}
					}
				}
			}
		}
		
		return new Boolean(listChanged);
	}
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Boolean listChanged = (Boolean)result;
		// A cancelled task never refreshes the adapter, even if it changed cache entries.
		if (!isCancelled() && listChanged) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
