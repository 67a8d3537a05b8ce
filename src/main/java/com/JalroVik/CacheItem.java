package com.JalroVik;

/**
 * The cache entry of one URI.
 */
public final class CacheItem {
	private static final CacheItem EMPTY = new CacheItem();

	CacheState state = CacheState.NONE;
	boolean cached;
	int progress;
	String filePath = "";

	/**
	 * The entry of an unknown URI, or of every URI while there is no cache.
	 */
	public static CacheItem empty() {
		return EMPTY;
	}

	public boolean isCached() {
		return cached;
	}

	public CacheState getState() {
		return state;
	}
}
