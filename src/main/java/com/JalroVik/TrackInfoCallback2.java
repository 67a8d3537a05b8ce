/*
 * Handles the metadata fetched for one item. It removes the loading dialog, clears the loader and
 * fills the activity's track info fields from the item and the metadata. It then resets the scroll
 * to the top and shows info dialog 2.
 */
package com.JalroVik;

final class TrackInfoCallback2 implements TrackInfoListener3
{
    final AudioItem item;
    final Audio160059 activity;
    
    TrackInfoCallback2(Audio160059 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackInfo(final TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        this.activity.trackInfoLoader = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        if (trackMetadata != null) {
            this.activity.trackInfoArtist = trackMetadata.getArtist();
            this.activity.trackInfoAlbum = trackMetadata.getAlbum();
            this.activity.trackInfoYear = trackMetadata.getYear();
        }
        else {
            this.activity.trackInfoArtist = "";
            this.activity.trackInfoAlbum = "";
            this.activity.trackInfoYear = "";
        }
        // The Shoutcast field is always emptied on this path.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(2);
    }
}
