package com.JalroVik;

/**
 * Gets the status of a live stream from HttpInfoTask.
 */
public interface TrackLoadListener {
	void onTrackLoaded(StreamInfo info);

	/**
	 * The status page of the stream at url could not be had. Code -1: no server or no page there;
	 * -3: the page is not a status line; -2: the fetch failed on the way.
	 */
	void onError(String url, int code);
}
