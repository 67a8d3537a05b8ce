/*
 * Callback that copies the metadata and the item into the activity's track info fields, closes
 * dialog 3 and opens dialog 2.
 */
package com.JalroVik;

final class TrackInfoListenerImplAlt implements TrackInfoListener3 {
	
	final Audio160058 audio;
	final AudioItem item;
	
	TrackInfoListenerImplAlt(Audio160058 audio, AudioItem item) {
		this.audio = audio;
		this.item = item;
	}
	
	@Override
	public void onTrackInfo(final TrackMetadata t) {
		audio.removeDialog(3);
		audio.pendingItem = null;
		audio.trackInfoTitle = item.getTitle();
		// When no metadata arrives, the dialog still opens with artist, album and year empty.
		if (t != null) {
			audio.trackInfoArtist = t.getArtist();
			audio.trackInfoAlbum = t.getAlbum();
			audio.trackInfoYear = t.getYear();
		} else {
			audio.trackInfoArtist = "";
			audio.trackInfoAlbum = "";
			audio.trackInfoYear = "";
		}
		// The shoutcast field is blank on every path through this callback.
		audio.trackInfoShoutcast = "";
		audio.trackInfoDescription = item.getDescription();
		audio.trackInfoScrollY = 0;
		audio.showingTrackInfo = true;
		audio.infoLoader = null;
		audio.showDialog(2);
	}
}
