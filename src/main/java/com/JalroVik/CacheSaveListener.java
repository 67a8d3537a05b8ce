package com.JalroVik;

/**
 * Passes the cache's state changes on to the service's STATUS_CHANGE broadcast.
 */
final class CacheSaveListener implements CacheListener {
	private final AudioCacheService service;

	CacheSaveListener(final AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(final String uri, final CacheState state) {
		service.broadcastStatusChange(uri, state);
	}
}
