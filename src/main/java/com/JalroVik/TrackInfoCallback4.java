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

    /**
     * Every detail field is set before showDialog(2), so nothing from an earlier item survives;
     * the comment is always cleared.
     */
    @Override
    public final void onTrackInfo(TrackMetadata metadata) {

        // hide progress popup
        activity.removeDialog(3);

        Audio160067.access$5000(activity);
        activity.detailTitle = item.getTitle();
        // Null metadata gives empty strings for album, artist and genre, never nulls.
        if (metadata != null) {
            activity.detailAlbum = metadata.getAlbum();
            activity.detailArtist = metadata.getArtist();
            activity.detailGenre = metadata.getGenre();
        } else {
            // may have no metadata;
            activity.detailAlbum = "";
            activity.detailArtist = "";
            activity.detailGenre = "";
        }
        activity.detailComment = "";
        activity.detailLocation = item.getLocation();
        // indicate changed details
        Audio160067.access$4600(activity);
        activity.detailsChanged = true;

        Audio160067.access$5300(activity);

        activity.showDialog(2);

        return;
    }

}
