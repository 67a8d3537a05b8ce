/*
 * Takes a track's metadata, removes dialog 3, fills the owner's info fields from the stored item
 * and the metadata, and shows dialog 2.
 */
package com.JalroVik;

final class InfoResultHandlerAlt implements TrackInfoListener3 {

    final Audio160063 owner;
    final AudioItem item;

    InfoResultHandlerAlt(Audio160063 audio160063, AudioItem audioItem) {
        owner = audio160063;
        item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackMetadata metadata) {
        owner.removeDialog(3);
        owner.mGettingTrackInfo = null;
        owner.infoTitle = item.getTitle();
        // Null metadata blanks artist, album and year instead of failing, so the dialog still
        // opens with title and description.
        if (metadata != null) {
            owner.infoArtist = metadata.getArtist();
            owner.infoAlbum = metadata.getAlbum();
            owner.infoYear = metadata.getYear();
        } else {
            owner.infoArtist = "";
            owner.infoAlbum = "";
            owner.infoYear = "";
        }
        owner.infoShoutcast = "";
        owner.infoDescription = item.getDescription();
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        // mInfoLoader is cleared just before showing, so no loader is held once the dialog is up.
        owner.mInfoLoader = null;
        owner.showDialog(2);
    }
}
