/*
 * Opens dialog 2 for an item using only its title and description, with artist, album, year and
 * shoutcast blanked. Before that it closes dialog 3 and clears the pending item and the track info
 * task.
 */
package com.JalroVik;

final class ShowTrackInfoRunnable implements Runnable {
    final Audio160070 activity;
    final AudioItem item;

    ShowTrackInfoRunnable(Audio160070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Audio160070.clearPendingItem(activity);
        Audio160070.clearTrackInfoTask(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = ""; // Initialize to empty
        activity.trackInfoDescription = item.getDescription();
        Audio160070.resetTrackInfoScroll(activity);
        // The flag is set before showDialog; DialogOkListener and DismissCancelListener clear it
        // again when the dialog closes.
        activity.showingTrackInfo = true;
        activity.showDialog(2);
    }
}
