/*
 * Handles the end of a tag lookup for Audio160053. It closes dialog 3, clears infoLoadTask and
 * pendingItem, fills the track info fields from the item and its tags, and opens dialog 2 at the
 * top.
 */
package com.JalroVik;

// Shows the track info dialog once the metadata lookup has finished.

final class TrackInfoCallback53 implements TrackInfoListener3 {

    TrackInfoCallback53(Audio160053 audio2, AudioItem audioItem2) {
        audio = audio2;
        audioItem = audioItem2;
    }

    // Called when metadata has been received.

    @Override
    public final void onTrackInfo(TrackMetadata trackMetadata) {
        audio.removeDialog(3);
        audio.infoLoadTask = null;
        audio.trackInfoTitle = audioItem.getTitle();
        // Null metadata leaves empty strings. Tags inside a non-null TrackMetadata may themselves
        // be null, for example from TrackMetadata.empty().
        if (trackMetadata != null) {
            audio.trackInfoArtist = trackMetadata.getArtist();
            audio.trackInfoAlbum = trackMetadata.getAlbum();
            audio.trackInfoYear = trackMetadata.getYear();
        } else {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }
        // Blanked so stream status from an earlier item is not shown with file tags.
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.pendingItem = null;
        audio.showDialog(2);
    }

    final Audio160053 audio;
    final AudioItem audioItem;
}
