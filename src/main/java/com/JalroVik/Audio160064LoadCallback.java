/*
 * Callback for a finished metadata lookup: it removes dialog 3, clears pendingItem and infoTask,
 * fills the trackInfo fields from the item and the metadata, resets the saved scroll to 0 and
 * shows dialog 2.
 */
package com.JalroVik;

final class Audio160064LoadCallback implements TrackInfoListener3 {

	final Audio160064 activity;
	final AudioItem item;

	Audio160064LoadCallback(Audio160064 activity, AudioItem item) {
		this.activity = activity; 
		this.item = item;
	};

	@Override
	public final void onTrackInfo(TrackMetadata result) {

		activity.removeDialog(3);
		activity.pendingItem = null;
		
		this.activity.trackInfoTitle = item.getTitle();
		
		// A null result leaves artist, album and year as empty strings, not null, and the
		// Shoutcast field is blanked in both cases.
		if (result != null) {
			this.activity.trackInfoArtist = result.getArtist();
			this.activity.trackInfoAlbum = result.getAlbum();
			this.activity.trackInfoYear = result.getYear();
		} else {
			this.activity.trackInfoArtist = "";
			this.activity.trackInfoAlbum = "";
			this.activity.trackInfoYear = "";
		}
		this.activity.trackInfoShoutcast = "";

		this.activity.trackInfoDescription = item.getDescription();
		activity.trackInfoScrollY = 0;
		this.activity.showingTrackInfo = true;
		
		activity.infoTask = null;
		activity.showDialog(2);
	}
}
