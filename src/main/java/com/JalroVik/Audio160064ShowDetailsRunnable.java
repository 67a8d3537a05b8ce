/*
 * Runnable that shows dialog 2 with only the item's own title and description. It removes dialog
 * 3, clears pendingItem and infoTask, blanks the artist, album, year and Shoutcast fields, and
 * sets the scroll to 0.
 */
package com.JalroVik;

final class Audio160064ShowDetailsRunnable implements Runnable {

	final Audio160064 activity;
	final AudioItem item;

	Audio160064ShowDetailsRunnable(Audio160064 activity, AudioItem item) {
		this.activity = activity; 
		this.item = item;
	};

	@Override
	public final void run() {

		activity.removeDialog(3);
		activity.pendingItem = null;
		
		activity.infoTask = null;

		activity.trackInfoTitle = item.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = item.getDescription();

		activity.trackInfoScrollY = 0;

		activity.showingTrackInfo = true;
		activity.showDialog(2);
	}
}
