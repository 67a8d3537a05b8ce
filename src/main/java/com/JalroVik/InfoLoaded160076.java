package com.JalroVik;

/**
 * Fills the info fields from loaded metadata and opens info dialog 2.
 */
final class InfoLoaded160076 implements TrackInfoListener3 {
    final AudioItem item;
    final Audio160076 audio;
    
    InfoLoaded160076(final Audio160076 audio,
            final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }
    
    
    @Override
    public final void onTrackInfo(final TrackMetadata info) {
        // Dialog 3 is removed and loading stopped before any field is written.
        this.audio.removeDialog(3);
        Audio160076.stopLoading(this.audio);
        
        this.audio.infoTitle = this.item.getTitle();
        
        // With no metadata, artist, album and year become empty strings rather than null.
        if (info != null) {
            this.audio.infoArtist = info.getArtist();
            this.audio.infoAlbum = info.getAlbum();
            this.audio.infoYear = info.getYear();
        }
        else {
            this.audio.infoArtist = "";
            this.audio.infoAlbum = "";
            this.audio.infoYear = "";
        }
        
        // The comment is always cleared. The description always comes from the item, never from
        // the metadata.
        this.audio.infoComment = "";
        this.audio.infoDescription = this.item.getDescription();
        
        Audio160076.resetInfoDialog(this.audio);
        
        // The flag is set before showDialog(2), so it is already true when the dialog is built.
        this.audio.infoDialogShown = true;
        
        Audio160076.clearInfoTask(this.audio);
        this.audio.showDialog(2);
    }
}
