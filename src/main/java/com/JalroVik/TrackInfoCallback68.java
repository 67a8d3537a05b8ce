/*
 * Tag lookup callback for Audio160068. It removes dialog 3, clears pendingItem and infoTask,
 * copies the track's title, description and tags into the activity, and shows dialog 2.
 */
package com.JalroVik;

final class TrackInfoCallback68 implements TrackInfoListener3 {
    final AudioItem track;
    final Audio160068 activity;

    TrackInfoCallback68(final Audio160068 audio160075, final AudioItem track) {
        this.activity = audio160075;
        this.track = track;
    }

    @Override
    public final void onTrackInfo(final TrackMetadata trackMetadata) {
        this.activity.removeDialog(3);
        this.activity.pendingItem = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        // Null metadata gives empty strings. A TrackMetadata like TrackMetadata.empty() still
        // passes its null tags straight through.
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
        // Emptied so stream status from a previous lookup does not appear beside these tags.
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        // Reset so the dialog starts at the top even if an earlier track's info was scrolled.
        this.activity.infoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.infoTask = null;
        this.activity.showDialog(2);
    }
}
