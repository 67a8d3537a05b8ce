/*
 * Forwards a loaded track's StreamInfo to Audio160052.postTrackInfo; on failure it only records
 * the URL in lastBadHtml.
 */
package com.JalroVik;

final class ItemLoadListener implements TrackLoadListener {

	final Audio160052 activity;
	final AudioItem track;
	
	ItemLoadListener(Audio160052 activity, AudioItem track) {
		this.activity = activity;
		this.track = track;
	}

	@Override
	public final void onTrackLoaded(StreamInfo callback) {
		Audio160052.postTrackInfo(activity, track, callback);
	}

	@Override
	public final void onError(String url, int streamerError) {

		final String DEBUG_STR = "onError: " + streamerError + " for: "
				+ url;

		switch (streamerError) {

		// Only error codes -3 and -1 record the URL; every other code is ignored.
		case -3:
		case -1:
			activity.lastBadHtml = url;
			break;

		default:
			break;

		}

	}

}
