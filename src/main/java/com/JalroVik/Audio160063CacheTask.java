package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Background pass that reconciles each playlist item's cache entry with lock protection, queued
 * downloads and the player state. It returns whether anything changed so the list can be redrawn.
 */
final class Audio160063CacheTask extends AsyncTask {

	/**
	 * Must be set before execute(); doInBackground reads it without a null check.
	 */
	Audio160063 activity;

	@Override
	protected final Object doInBackground(Object[] arg0) {

		boolean listChanged = false;

		if (activity.playlist != null && activity.audioCacheService != null) {

			// Policy flags are read once, so the whole pass uses the same values.
			boolean hadProtectedItems = CachePolicy.hasProtectedItems();
			boolean checkForQueuedItems = CachePolicy.checkQueuedItems();

			if (activity.audioService != null) {

				boolean audioServicePlaylistIsTheActivePlaylist = activity.playlist
						.isSamePlaylist(activity.audioService.getPlaylist());
				// When the player holds another playlist, an empty item is used so that no entry
				// matches as playing.
				AudioItem playingTrack = (audioServicePlaylistIsTheActivePlaylist ? activity.audioService
						.getCurrentItem() : AudioItem.empty());
				int itemCount = activity.playlist.size();

				// Bring each cached item in line with its lock flag, its
				// download queue and the player's state.
				for (int i = 0; i < itemCount && !isCancelled(); i++) {

					AudioItem item = activity.playlist.getItem(i);

					if (item != null) {

						String path = item.getUrl();
						boolean itemIsPlaying = item.isSameTrack(playingTrack);

						if (activity.audioCacheService.isItemKnown(path)) {

							CacheItem cacheItem = activity.audioCacheService
									.get(path);

							// Unlocks unless protection is active and this path is protected; with
							// no protected items, every lock is released.
							if (cacheItem.isLocked() && !(hadProtectedItems && Audio160063.isItemProtected(activity, path))) {
								activity.audioCacheService.setCached(path,
										false);
								listChanged = true;
							}

							CacheState cacheState = cacheItem
									.getState();

							// A queued entry starts downloading only if it can be downloaded and
							// no download is already active.
							if (checkForQueuedItems
									&& cacheState == CacheState.QUEUED) {

								if (item.isDownloadable()
										&& !item.getDownload()
												.isActive()) {

									activity.audioCacheService.downloadItem(
											item.getUrl(), false, false);
								}

							} else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (
									!audioServicePlaylistIsTheActivePlaylist
									|| !itemIsPlaying)) {

								// An entry marked playing or streaming that the player is not on
								// goes back to stopped.
								activity.audioCacheService
										.setState(path,
												CacheState.STOPPED);
								listChanged = true;
							}
						}

						// This runs whether or not the path was found in the cache.
						if (audioServicePlaylistIsTheActivePlaylist && itemIsPlaying) {

							if (activity.audioService.isPlaying()) {

								if (activity.audioService.isStreaming()) {
									activity.audioCacheService
											.setState(path,
													CacheState.STREAMING);
									listChanged = true;
								} else {
									activity.audioCacheService
											.setState(path,
													CacheState.PLAYING);
									listChanged = true;
								}

							} else if (activity.audioService.isPaused()) {
								activity.audioCacheService
										.setState(path,
												CacheState.PAUSED);
								listChanged = true;
							}
						}
					}
				}
			} else {

				// Without the player only the lock flags are updated.
				
				int itemCount = activity.playlist.size();
				for (int i = 0; i < itemCount && !isCancelled(); i++) {
					
					AudioItem item = activity.playlist.getItem(i);
					if (item != null) {
						String path = item.getUrl();
						if (activity.audioCacheService.isItemKnown(path)) {
							CacheItem cacheItem = activity.audioCacheService.getItem(path);
							if (cacheItem.isLocked() && !(hadProtectedItems && Audio160063.isItemProtected(activity, path))) {
								activity.audioCacheService.setCached(path, false);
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
