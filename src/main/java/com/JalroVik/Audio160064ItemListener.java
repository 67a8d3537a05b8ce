/*
 * Track load listener for one item: a loaded StreamInfo goes with that item to postTrackInfo, and
 * error codes -3 and -1 record the URL in lastBadHtml.
 */
package com.JalroVik;

final class Audio160064ItemListener implements TrackLoadListener {

	final Audio160064 activity;
	final AudioItem item;

	Audio160064ItemListener(Audio160064 activity, AudioItem item) {
		this.activity = activity; 
		this.item = item;
	};

	@Override
	public final void onTrackLoaded(StreamInfo result) {
		activity.postTrackInfo(item, result);
	}

	@Override
	public final void onError(String url, int error) {
		String details = "onError: " + error + " for: " + url;
		// Any other error code leaves lastBadHtml unchanged.
		switch (error) {
		case -3:
		case -1:
			activity.lastBadHtml = url;
			break;
		}
	}
}
