/*
 * Shows track info built from the AudioItem alone: it closes dialog 3, clears pendingItem and
 * infoLoadTask, fills only the title and description from the track, blanks the other fields, and
 * shows dialog 2.
 */
package com.JalroVik;

final class TrackInfoRunnable implements Runnable {

	final Audio160052 activity;
	final AudioItem track;
	
	TrackInfoRunnable(Audio160052 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}
	
	@Override
	public final void run() {

		activity.removeDialog(3);
		activity.pendingItem = null;
		activity.infoLoadTask = null;

		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity
				.showDialog(2);

	}

}
