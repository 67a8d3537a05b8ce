/*
 * Runnable for Audio160053. It closes dialog 3, clears infoLoadTask and pendingItem, sets the
 * track info fields from the item only, and shows dialog 2 from the top.
 */
package com.JalroVik;

// Shows the track info dialog without any metadata.

final class TrackInfoFallbackTask53 implements Runnable {

    TrackInfoFallbackTask53(Audio160053 audio2, AudioItem audioItem2) {
        audio = audio2;
        audioItem = audioItem2;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        audio.infoLoadTask = null;
        audio.pendingItem = null;
        audio.trackInfoTitle = audioItem.getTitle();
        // With no tags read here, these fields are always empty strings and never null.
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio160053 audio;
    final AudioItem audioItem;
}
