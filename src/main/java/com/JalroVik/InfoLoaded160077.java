/*
 * Fills the screen's track-info fields for one item once its metadata arrives. It removes dialog
 * 3, clears pendingItem and infoTask, and takes title and description from the item. Artist, album
 * and year come from the metadata, or become empty strings when it is null. The shoutcast field is
 * always emptied, and dialog 2 is shown last.
 */
package com.JalroVik;

final class InfoLoaded160077 implements TrackInfoListener3 {
    final AudioItem item;
    final Audio160077 audio;
    
    InfoLoaded160077(final Audio160077 audio,
            final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }
    
    
    @Override
    public final void onTrackInfo(final TrackMetadata info) {
        this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        
        this.audio.trackInfoTitle = this.item.getTitle();
        
        if (info != null) {
            this.audio.trackInfoArtist = info.getArtist();
            this.audio.trackInfoAlbum = info.getAlbum();
            this.audio.trackInfoYear = info.getYear();
        }
        else {
            this.audio.trackInfoArtist = "";
            this.audio.trackInfoAlbum = "";
            this.audio.trackInfoYear = "";
        }
        
        this.audio.trackInfoShoutcast = "";
        this.audio.trackInfoDescription = this.item.getDescription();
        
        // The scroll is reset so the info view opens at the top instead of at an earlier track's
        // offset.
        this.audio.infoScrollY = 0;
        
        this.audio.showingTrackInfo = true;
        
        this.audio.infoTask = null;
		this.audio.showDialog(2);
    }
}
