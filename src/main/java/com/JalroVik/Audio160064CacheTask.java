package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass that reconciles each playlist item's cache entry with its cache file, queued
 * downloads and the player state. It returns whether anything changed so the list can be redrawn.
 */
final class Audio160064CacheTask extends AsyncTask {

	/**
	 * Must be set before execute(); doInBackground reads it without a null check.
	 */
	Audio160064 activity;

	@Override
	protected final Object doInBackground(Object[] arg0) {

		boolean listChanged = false;

		if (activity.playlist != null && activity.cacheService != null) {

			// Policy flags are read once, so the whole pass uses the same values.
			boolean hadProtectedItems = ConnectivityUtil.isConnected();
			boolean checkForQueuedItems = ConnectivityUtil.canDownload();

			if (activity.audioService != null) {

				boolean audioServicePlaylistIsTheActivePlaylist = activity.playlist
						.matches(activity.audioService.getPlaylist());
				// When the player holds another playlist, an empty item is used so that no entry
				// matches as playing.
				AudioItem playingTrack = (audioServicePlaylistIsTheActivePlaylist ? activity.audioService
						.getCurrentItem() : AudioItem.empty());
				int itemCount = activity.playlist.size();

				// Bring each cached item in line with its cache file, its
				// download queue and the player's state.
				for (int i = 0; i < itemCount && !isCancelled(); i++) {

					AudioItem item = activity.playlist.getItem(i);

					if (item != null) {

						String path = item.getUri();
						boolean itemIsPlaying = item.isSameAs(playingTrack);

						if (activity.cacheService.isItemKnown(path)) {

							CacheItem cacheItem = activity.cacheService
									.getItem(path);

							// Uncaches unless there is a connection and the cache file exists;
							// offline, every cached flag is cleared.
							if (cacheItem.isCached() && !(hadProtectedItems && activity.isCached(path))) {
								activity.cacheService.setCached(path,
										false);
								listChanged = true;
							}

							CacheState cacheState = cacheItem
									.getState();

							// A queued entry starts downloading only if it is cacheable and not an
							// asset.
							if (checkForQueuedItems
									&& cacheState == CacheState.QUEUED) {

								if (item.isCacheable()
										&& !item.isAsset()) {

									activity.cacheService.downloadItem(
											item.getUri(), false, false);
								}

							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (
									!audioServicePlaylistIsTheActivePlaylist
									|| !itemIsPlaying)) {

								// An entry marked playing or streaming that the player is not on
								// goes back to stopped.
								activity.cacheService
										.setStatus(path,
												CacheState.STOPPED);
								listChanged = true;
							}
						}

						// This runs whether or not the path was found in the cache.
						if (audioServicePlaylistIsTheActivePlaylist && itemIsPlaying) {

							if (activity.audioService.isPlaying()) {

								if (activity.audioService.isStreaming()) {
									activity.cacheService
											.setStatus(path,
													CacheState.STREAMING);
									listChanged = true;
								} else {
									activity.cacheService
											.setStatus(path,
													CacheState.PLAYING);
									listChanged = true;
								}

							} else if (activity.audioService.isPaused()) {
								activity.cacheService
										.setStatus(path,
												CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
			} else {

				// Without the player only the cached flags are updated.
				
				int itemCount = activity.playlist.size();
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String path = item.getUri();
						if (activity.cacheService.isItemKnown(path)) {
							CacheItem cacheItem = activity.cacheService.getItem(path);
							if (cacheItem.isCached() && !(hadProtectedItems && activity.isCached(path))) {
								activity.cacheService.setCached(path, false);
								listChanged = true;
							}
						}
					}
				}
			}
		}

		// The Boolean carries listChanged to onPostExecute.
		return new Boolean(listChanged);
	}
	
	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object result) {

		Boolean listChanged = (Boolean) result;

		// Skips the redraw when cancelled or when nothing changed.
		if (!isCancelled() && listChanged) {

			// The adapter must be a BaseAdapter, or the cast throws.
			ListAdapter listAdapter = activity.getListAdapter();
			if (listAdapter == null) {
				return;
			}
			((BaseAdapter) listAdapter).notifyDataSetChanged();
		}
	};
}
