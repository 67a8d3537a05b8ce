/*
 * Runnable for Audio160054. It closes dialog 3, clears trackInfoTask and gettingTrackInfoItem,
 * fills the track info fields from the item alone, and opens dialog 2 scrolled to the top.
 */
package com.JalroVik;

// Shows the track info dialog without any metadata.

final class TrackInfoErrorRunnable54 implements Runnable {

    TrackInfoErrorRunnable54(Audio160054 audio2, AudioItem audioItem2) {
        audio = audio2;
        audioItem = audioItem2;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.trackInfoTask = null;
        audio.gettingTrackInfoItem = null;
        audio.trackInfoTitle = audioItem.getTitle();
        // No tags are read on this path, so artist, album and year are always empty strings, never
        // null.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio160054 audio;
    final AudioItem audioItem;
}
