/*
 * Replaces the progress dialog with the track info dialog. The info holds only the track's own
 * title and description; artist, album, year and Shoutcast are blank.
 */
package com.JalroVik;

final class ResetTrackRunnable68 implements Runnable {
    final AudioItem track;
    final Audio160068 activity;

    ResetTrackRunnable68(final Audio160068 audio160075, final AudioItem track) {
        this.activity = audio160075;
        this.track = track;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // Drops the pending item and the task reference before the new dialog shows.
        this.activity.pendingItem = null;
        this.activity.infoTask = null;
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.track.getDescription();
        // ScrollRunnable68 scrolls the info view to this offset, so 0 means the top.
        this.activity.infoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
