package com.JalroVik;

/*******************************************************
 * The <code>Direction</code> class cover the three state of a direction
 * either we are not moving or moving up or down
 ********************************************************/
public enum Direction {
	/**
	 * Declaration order sets ordinal(); reordering changes ordinal and compareTo results.
	 */
	NONE,DOWN,UP
}
