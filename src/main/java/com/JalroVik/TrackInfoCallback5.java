/*
 * Receives fetched metadata for an item and shows it in Audio160070's dialog 2, after closing
 * dialog 3 and clearing the pending item. Null metadata still opens the dialog, with artist, album
 * and year blank. The title and description always come from the item, and shoutcast is always
 * blank.
 */
package com.JalroVik;

final class TrackInfoCallback5 implements TrackInfoListener3 {
    final Audio160070 activity;
    final AudioItem item;

    TrackInfoCallback5(Audio160070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackMetadata metadata) {
        activity.removeDialog(3);
        Audio160070.clearPendingItem(activity);
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        Audio160070.resetTrackInfoScroll(activity);
        activity.showingTrackInfo = true;
        // Unlike ShowTrackInfoRunnable, this clears the track info task after the fields are
        // filled, just before the dialog opens.
        Audio160070.clearTrackInfoTask(activity);
        activity.showDialog(2);
    }
}
