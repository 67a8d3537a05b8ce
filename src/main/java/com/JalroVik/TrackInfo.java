/*
 * Track record owned by a TrackCatalog, with empty-string defaults for title, artist, album and
 * path and an empty item list.
 */
package com.JalroVik;

import java.util.ArrayList;
import java.util.List;

final class TrackInfo {
	final TrackCatalog owner;

	String title = "";
	String artist = "";
	String album = "";
	String path = "";
	List items = new ArrayList();
	
	private TrackInfo(final TrackCatalog owner) {
		super();
		this.owner = owner;
	}

	TrackInfo(final TrackCatalog owner, final byte unused) {
		this(owner);
	}
}
