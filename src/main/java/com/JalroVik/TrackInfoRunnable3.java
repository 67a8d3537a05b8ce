/*
 * Opens Audio160067's details dialog for an item without metadata. Title and description come from
 * the item, and album, artist, year and shoutcast are blanked.
 */
package com.JalroVik;

/**
 * Handler for track info loaded.
 */
final class TrackInfoRunnable3 implements Runnable {

    final Audio160067 activity;
    final AudioItem item;

    TrackInfoRunnable3(Audio160067 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        // show the details dialog without metadata
        activity.removeDialog(3);
        activity.pendingItem = null;

        // With infoTask cleared, a later cancel of the dialog finds no task to stop.
        activity.infoTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoAlbum = "";
        activity.trackInfoArtist = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // indicate changed details
        activity.infoScrollY = 0;
        // The flag marks the details as shown until the dismiss or cancel listener clears it.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }

}
