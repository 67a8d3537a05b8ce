package com.JalroVik;

/**
 * Saved by name in preferences and read back with valueOf.
 */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
