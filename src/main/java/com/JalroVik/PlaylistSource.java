/*
 * Declares one enum constant, AUTOMATIC; no other value exists.
 */
package com.JalroVik;

public enum PlaylistSource {
	AUTOMATIC
}
