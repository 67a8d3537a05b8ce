/*
 * Removes dialog 3 and clears the running task through Audio160069's static helpers, then fills
 * the activity's track-info fields and opens dialog 2. The title and description always come from
 * the item, and the Shoutcast text is always blanked. Artist, album and year come from the
 * metadata.
 */
package com.JalroVik;

// Shows the track info dialog once the metadata lookup has finished.

final class FileTrackInfoListener implements TrackInfoListener3 {

    FileTrackInfoListener(Audio160069 audio2, AudioItem audioItem2) {
        audio = audio2;
        audioItem = audioItem2;
    }

    // Called when metadata has been received.

    @Override
    public final void onTrackInfo(TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        Audio160069.clearTrackInfoTask(audio);
        audio.trackInfoTitle = audioItem.getTitle();
        // A null result still opens the dialog, but with empty artist, album and year.
        if (trackMetadata != null) {
            audio.trackInfoArtist = trackMetadata.getArtist();
            audio.trackInfoAlbum = trackMetadata.getAlbum();
            audio.trackInfoYear = trackMetadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        Audio160069.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        Audio160069.clearPendingItem(audio);
        audio.showDialog(2);
    }

    final Audio160069 audio;
    final AudioItem audioItem;
}
