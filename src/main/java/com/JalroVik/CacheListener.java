package com.JalroVik;

/**
 * Told when the cache changes the state of a URI.
 */
public interface CacheListener {
	void onStatusChanged(String uri, CacheState state);
}
