package com.JalroVik;

/**
 * Opens the info dialog using only the item's own title and description.
 */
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
        Audio160077.stopLoading(this.audio);
        Audio160077.clearInfoTask(this.audio);
        
		this.audio.infoTitle = this.item.getTitle();
        
        // Artist, album, year and comment are always empty here. No metadata is consulted.
        this.audio.infoArtist = "";
        this.audio.infoAlbum = "";
        this.audio.infoYear = "";
        this.audio.infoComment = "";
		this.audio.infoDescription = this.item.getDescription();
        
        Audio160077.resetInfoDialog(this.audio);
        
        this.audio.infoDialogShown = true;
		this.audio.showDialog(2);
    }
}
