/*
 * Callback for track metadata: it closes dialog 3, copies the track's title and description plus
 * the metadata's artist, album and year into the activity's trackInfo fields, then shows dialog 2.
 */
package com.JalroVik;

final class ItemInfoListener implements TrackInfoListener3 {

	final Audio160052 activity;
	final AudioItem track;
	
	ItemInfoListener(Audio160052 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onTrackInfo(TrackMetadata metaData) {

		activity.removeDialog(3);
		activity.pendingItem = null;

		activity.trackInfoTitle = track.getTitle();

		// Null metadata yields empty strings instead of leaving the previous track's values in
		// place.
		if (metaData != null) {
			activity.trackInfoArtist = metaData.getArtist();
			activity.trackInfoAlbum = metaData.getAlbum();
			activity.trackInfoYear = metaData.getYear();
		} else {
			activity.trackInfoArtist = "";
			activity.trackInfoAlbum = "";
			activity.trackInfoYear = "";
		}

		activity.trackInfoShoutcast = "";
		activity.trackInfoDescription = track.getDescription();

		activity.trackInfoScrollY = 0;
		activity.showingTrackInfo = true;
		activity.infoLoadTask = null;
		activity
				.showDialog(2);

	}

}
