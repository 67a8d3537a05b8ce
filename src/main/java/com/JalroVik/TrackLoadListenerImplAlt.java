/*
 * Load listener that hands a loaded stream to postTrackInfo with its item. For error codes -3 and
 * -1 it records the path in lastBad7Html, and any other code is ignored.
 */
package com.JalroVik;

final class TrackLoadListenerImplAlt implements TrackLoadListener {
	
	final Audio160058 audio;
	final AudioItem item;
	
	TrackLoadListenerImplAlt(Audio160058 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onTrackLoaded(StreamInfo info) {
		audio.postTrackInfo(item, info);
	}
	
	@Override
	public void onError(final String path, final int error) {
		String message = "onError: " + error + " for: " + path;
		switch (error) {
			case -3:
			case -1:
				audio.lastBad7Html = path;
				break;
			default:
				break;
		}
	}
}
