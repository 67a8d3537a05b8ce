/*
 * Shows Audio160067's details dialog once metadata for an item arrives. It removes dialog 3 and
 * clears the pending item and running task. Title and description come from the item; album,
 * artist and year come from the metadata. The scroll is reset and dialog 2 is opened.
 */
package com.JalroVik;

/**
 * Track info callback for track info retrieved handling.
 */
final class TrackInfoCallback4 implements TrackInfoListener3 {

    final Audio160067 activity;
    final AudioItem item;

    TrackInfoCallback4(Audio160067 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata metadata) {

        // hide progress popup
        activity.removeDialog(3);

        activity.pendingItem = null;
        activity.trackInfoTitle = item.getTitle();
        // Null metadata is accepted; the three fields become empty, so no values from an earlier
        // track remain.
        if (metadata != null) {
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoYear = metadata.getYear();
        } else {
            // may have no metadata;
            activity.trackInfoAlbum = "";
            activity.trackInfoArtist = "";
            activity.trackInfoYear = "";
        }
        // The shoutcast field is always blanked on this path.
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // indicate changed details
        activity.infoScrollY = 0;
        activity.showingTrackInfo = true;

        activity.infoTask = null;

        // Dialog 2 opens last, after every field it displays has been set.
        activity.showDialog(2);

        return;
    }

}
