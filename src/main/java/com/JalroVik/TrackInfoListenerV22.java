package com.JalroVik;

// Shows the track info dialog once the track metadata of an item is known
final class TrackInfoListenerV22 implements TrackInfoListener3 {
    TrackInfoListenerV22(Audio160074 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }


    @Override
    public final void onTrackInfo(TrackMetadata info) {
        audio.removeDialog(3);

        // Update the information in the state that is shown by the info display
        audio.gettingTrackItem = null;

        audio.trackInfoTitle = item.getTitle();

        // A null metadata result still shows the dialog, with empty artist, album and year.
        if (info != null) {
            audio.trackInfoArtist = info.getArtist();
            audio.trackInfoAlbum = info.getAlbum();
            audio.trackInfoYear = info.getYear();
        }
        else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        
        }
    
        // Shoutcast info is always blank on this path; only the title and URL come from the item.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;

        audio.infoLoadTask = null;

        // Display the track info
        audio.showDialog(2);
    }



    final Audio160074 audio;
    final AudioItem item;
}
