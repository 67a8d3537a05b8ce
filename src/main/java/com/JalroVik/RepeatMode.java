package com.JalroVik;

/**
 * Saved by name in preferences and read back with valueOf.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
