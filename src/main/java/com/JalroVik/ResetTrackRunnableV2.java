package com.JalroVik;

// Shows the track info dialog with only the item's title and URL
final class ResetTrackRunnableV2 implements Runnable {
    ResetTrackRunnableV2(Audio160074 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }



    @Override
    public final void run() {
        audio.removeDialog(3);

        // Reset and clear run before the fields are set, so the dialog shows only the title and
        // URL, with every other field empty.
        audio.gettingTrackItem = null;
        audio.infoLoadTask = null;

        // Set the information in the state that is read by the info display
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";    
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;

        // Display the track info
        audio.showDialog(2);
    }



    final Audio160074 audio;
    final AudioItem item;
}
