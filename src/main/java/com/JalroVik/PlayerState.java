package com.JalroVik;

/**
 * The player's state. The names are broadcast and saved in preferences, and read back with valueOf.
 */
public enum PlayerState {
	Preparing, Stopped, Playing, Paused
}
