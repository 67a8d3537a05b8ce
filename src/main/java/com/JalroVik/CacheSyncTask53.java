/*
 * Reconciles the cache service's per-item records with the activity's playlist and audio service
 * on a background thread, then refreshes the list if anything changed. doInBackground reads and
 * writes through the activity field, which must be set before execute, and returns whether any
 * record changed. onPostExecute turns that result into one notifyDataSetChanged. Each loop stops
 * early once the task is cancelled, and without a bound audio service only the cached flags are
 * rechecked.
 */
package com.JalroVik;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask53 extends AsyncTask {
	Audio160053 activity;

	@Override
	protected final Object doInBackground(Object... params) {

		boolean needUpdate = false;
		int n;
		int i;
		AudioItem item;
		String key;
		Playlist audioServicePlaylist;
		boolean themePlaylistIsServicePlaylist;
		AudioItem serviceItem;
		boolean isServiceItem;
		CacheItem cacheItem;
		boolean isConnected;
		boolean isAutoDownload;
		CacheState status;
		boolean isItemPlaying;

		// With no playlist or cache service nothing is touched and the result is false, so no
		// refresh follows.
		if ((activity.playlist != null) && (activity.cacheService != null)) {

			isConnected = ConnectivityUtil.isConnected();
			isAutoDownload = ConnectivityUtil.canDownload();

			if (activity.audioService != null) {

				audioServicePlaylist = activity.audioService.getPlaylist();
				// Item states are tied to the service only when it plays this same playlist;
				// otherwise serviceItem is an empty item.
				themePlaylistIsServicePlaylist = activity.playlist
						.matches(audioServicePlaylist);

				if (themePlaylistIsServicePlaylist) {
					serviceItem = activity.audioService.getCurrentItem();
				} else {
					serviceItem = AudioItem.empty();
				}

				n = activity.playlist.size();

				for (i = 0; i < n && !isCancelled(); i++) {

					item = activity.playlist.getItem(i);

					if (item != null) {

						key = item.getUri();
						isServiceItem = item.isSameAs(serviceItem);

						if (activity.cacheService.isItemKnown(key)) {

							cacheItem = activity.cacheService.getItem(key);

							/* clear the cached flag unless the item is playing while connected */
							if (cacheItem.isCached()) {
								// A cached flag stays set only while connected and
								// Audio160053.isCached reports true for the key; any other case
								// clears it and asks for a refresh.
								isItemPlaying = (isConnected && Audio160053.isCached(activity, key));
								if (!isItemPlaying) {
									activity.cacheService
											.setCached(key, false);
									needUpdate = true;
								}
							}

							status = cacheItem.getState();

							// A QUEUED item starts downloading only when canDownload allows and
							// the item is cacheable and not an asset; on a metered or absent
							// network it stays QUEUED.
							if (isAutoDownload
									&& (status == CacheState.QUEUED)) {
								/* download was queued, but auto-download is on so start downloading */
								if (item.isCacheable()
										&& !item.isAsset()) {
									activity.cacheService.downloadItem(item
											.getUri(), false, false);
								}
							} else if ((status == CacheState.PLAYING)
									|| (status == CacheState.STREAMING)) {
								// An item still marked PLAYING or STREAMING that is not the
								// service's current item in this playlist is set to STOPPED.
								if (!themePlaylistIsServicePlaylist
										|| !isServiceItem) {
									/* mark status as STOPPED since it is inactive */
									activity.cacheService.setStatus(key,
											CacheState.STOPPED);
									needUpdate = true;
								}
							}
						}

						/* set the item status */
						if (themePlaylistIsServicePlaylist && isServiceItem) {

							// If the service is neither playing nor paused, the current item's
							// state is left as it was.
							if (activity.audioService.isPlaying()) {

								if (activity.audioService.isStreaming()) {
									activity.cacheService.setStatus(key,
											CacheState.STREAMING);
									needUpdate = true;
								} else {
									activity.cacheService.setStatus(key,
											CacheState.PLAYING);
									needUpdate = true;
								}

							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setStatus(key,
										CacheState.PAUSED);
								needUpdate = true;
							}

						}

					}

				}

			} else {
				
				n = activity.playlist.size();

				for (i = 0; i < n && !isCancelled(); i++) {

					item = activity.playlist.getItem(i);

					if (item != null) {

						key = item.getUri();

						if (activity.cacheService.isItemKnown(key)) {

							cacheItem = activity.cacheService.getItem(key);

							/* clear the cached flag unless the item is playing while connected */
							if (cacheItem.isCached()) {
								isItemPlaying = (isConnected && Audio160053.isCached(activity, key));
								if (!isItemPlaying) {
									activity.cacheService
											.setCached(key, false);
									needUpdate = true;
								}
							}

						}

					}

				}
				
			}
			
		}

		return Boolean.valueOf(needUpdate);

	}

	@Override
	protected final void onPostExecute(Object result) {

		boolean needUpdate;
		BaseAdapter adapter;

		needUpdate = ((Boolean) result).booleanValue();

		// A cancelled task or an unchanged result skips the refresh, and the adapter may still be
		// null.
		if (!isCancelled() && needUpdate) {
			adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	protected final void onCancelled() {

	}
}
