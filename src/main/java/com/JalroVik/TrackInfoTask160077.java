/*
 * Shows dialog 2 for an item without fetched metadata. It removes dialog 3, clears pendingItem and
 * infoTask, and takes title and description from the item. It empties artist, album, year and
 * shoutcast, resets infoScrollY and sets showingTrackInfo before showing the dialog.
 */
package com.JalroVik;

final class TrackInfoTask160077 implements Runnable {
    final AudioItem item;
    final Audio160077 audio;
    
    TrackInfoTask160077(final Audio160077 audio,
            final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }
    
    
    @Override
    public final void run() {
		this.audio.removeDialog(3);
        this.audio.pendingItem = null;
        this.audio.infoTask = null;
        
		this.audio.trackInfoTitle = this.item.getTitle();
        
        this.audio.trackInfoArtist = "";
        this.audio.trackInfoAlbum = "";
        this.audio.trackInfoYear = "";
        this.audio.trackInfoShoutcast = "";
		this.audio.trackInfoDescription = this.item.getDescription();
        
        this.audio.infoScrollY = 0;
        
        this.audio.showingTrackInfo = true;
		this.audio.showDialog(2);
    }
}
