package com.JalroVik;

// Shows the track info dialog with only the item's title and URL
final class ResetTrackRunnable implements Runnable {
    ResetTrackRunnable(Audio160073 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }



    @Override
    public final void run() {
        audio.removeDialog(3);

        // Reset and clear run before the fields are set, so the dialog shows only the title and
        // URL, with every other field empty.
        Audio160073.resetTrackInfo(audio);
        Audio160073.clearTrackInfo(audio);

        // Set the information in the state that is read by the info display
        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";    
        audio.trackInfoShoutcast = "";
        audio.trackInfoUrl = item.getUrl();

        Audio160073.refreshTrackInfo(audio);

        audio.showingTrackInfo = true;

        // Display the track info
        audio.showDialog(2);
    }



    final Audio160073 audio;
    final AudioItem item;
}
