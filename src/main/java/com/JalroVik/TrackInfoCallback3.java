/*
 * Handles track metadata for one AudioItem on Audio160060. It closes dialog 3, fills the
 * track-info fields from the item and the metadata, clears the pending item and the loader, and
 * opens dialog 2 at the top.
 */
package com.JalroVik;

final class TrackInfoCallback3 implements TrackInfoListener3 {
    final Audio160060 activity;
    final AudioItem item;

    TrackInfoCallback3(Audio160060 listener, AudioItem audioItem) {
        this.activity = listener;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfo(TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // Null metadata sets artist, album and year to empty strings, so values from an earlier
        // track are not shown.
        if (trackMetadata != null) {
            this.activity.trackInfoArtist = trackMetadata.getArtist();
            this.activity.trackInfoAlbum = trackMetadata.getAlbum();
            this.activity.trackInfoYear = trackMetadata.getYear();
        } else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // trackInfoShoutcast is always blanked on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.trackInfoLoader = null;
        this.activity.showDialog(2);
    }
}
