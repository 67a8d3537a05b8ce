package com.JalroVik;

/**
 * Why the playlist moves to the next track: a user's request, or the end of the current track.
 */
public enum AdvanceReason {
	MANUAL, AUTOMATIC
}
