package com.JalroVik;

/**
 * Shows track info with only the title and path, after clearing whatever an earlier load left.
 */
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
		Audio160052.cancelInfoLoad(activity);
		Audio160052.resetTrackInfo(activity);

		activity.trackInfoTitle = track.getTitle();
		activity.trackInfoArtist = "";
		activity.trackInfoAlbum = "";
		activity.trackInfoYear = "";
		activity.trackInfoShoutcast = "";
		activity.trackInfoPath = track.getPath();

		activity.refreshTrackInfoView();
		activity.showingTrackInfo = true;
		activity
				.showDialog(2);

	}

}
