/*
 * Opens the track-info dialog for an item without metadata. It closes dialog 3, drops the pending
 * item and the loader, sets the title and description from the item, blanks the other fields and
 * shows dialog 2 at the top.
 */
package com.JalroVik;

final class TrackInfoDialogRunnable implements Runnable {
    final Audio160060 activity;
    final AudioItem item;

    TrackInfoDialogRunnable(Audio160060 listener, AudioItem audioItem) {
        this.activity = listener;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoLoader = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        // Artist, album, year and shoutcast are set to empty strings so values from an earlier
        // track do not appear.
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
