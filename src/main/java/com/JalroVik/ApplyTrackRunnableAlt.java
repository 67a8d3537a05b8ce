/*
 * Runnable that closes dialog 3 and opens dialog 2 showing only the item's title and description.
 */
package com.JalroVik;

final class ApplyTrackRunnableAlt implements Runnable {
	
	final Audio160058 audio;
	final AudioItem item;
	
	ApplyTrackRunnableAlt(Audio160058 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void run() {
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.infoLoader = null;
		audio.trackInfoTitle = item.getTitle();
		// Fields with no source here are set to empty strings, so values from a previously shown
		// track do not carry into dialog 2.
		audio.trackInfoArtist = "";
		audio.trackInfoAlbum = "";
		audio.trackInfoYear = "";
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.showDialog(2);
	}
}
