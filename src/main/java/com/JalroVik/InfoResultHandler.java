/*
 * Takes a track's metadata, removes dialog 3, fills the owner's track-info fields from the stored
 * item and the metadata, and shows dialog 2.
 */
package com.JalroVik;

final class InfoResultHandler implements TrackInfoListener3 {

    final Audio160062 owner;
    final AudioItem item;

    InfoResultHandler(Audio160062 audio160062, AudioItem audioItem) {
        owner = audio160062;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackMetadata metadata) {
        owner.removeDialog(3);
        owner.pendingTrack = null;
        owner.trackInfoTitle = item.getTitle();
        // A null result still opens the dialog, with empty artist, album and year, so title and
        // description are still shown.
        if (metadata != null) {
            owner.trackInfoArtist = metadata.getArtist();
            owner.trackInfoAlbum = metadata.getAlbum();
            owner.trackInfoYear = metadata.getYear();
        } else {
            owner.trackInfoArtist = "";
            owner.trackInfoAlbum = "";
            owner.trackInfoYear = "";
        }
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        // The scroll offset is reset so the new info is shown from the top.
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.metadataTask = null;
        owner.showDialog(2);
    }
}
