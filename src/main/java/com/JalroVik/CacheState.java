package com.JalroVik;

/**
 * The cache state of an item. The last four mark the item the player is on.
 */
public enum CacheState {
	NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
}
