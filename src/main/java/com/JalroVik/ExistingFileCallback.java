package com.JalroVik;

/**
 * Once the cached file of a URI is deleted, the URI is no longer cached and is READY to download
 * again.
 */
final class ExistingFileCallback {
	private final AudioCacheService service;
	private final String uri;
	private final String path;

	ExistingFileCallback(final AudioCacheService service, final String uri, final String path) {
		this.service = service;
		this.uri = uri;
		this.path = path;
	}

	void onFileDeleted(final boolean deleted) {
		if (deleted) {
			service.setCached(uri, false);
			service.setStatus(uri, CacheState.READY);
			service.broadcastDeleted(uri, path);
		}
	}
}
