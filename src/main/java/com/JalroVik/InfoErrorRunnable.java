/*
 * Removes dialog 3 and drops the activity's infoTask and pendingItem. It then opens dialog 2 with
 * only the item's title and description: artist, album, year and Shoutcast text are empty, and the
 * scroll starts at 0.
 */
package com.JalroVik;

// Shows the track info dialog without any metadata.

final class InfoErrorRunnable implements Runnable {

    InfoErrorRunnable(Audio160065 audio2, AudioItem audioItem2) {
        audio = audio2;
        audioItem = audioItem2;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.infoTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = audioItem.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio160065 audio;
    final AudioItem audioItem;
}
