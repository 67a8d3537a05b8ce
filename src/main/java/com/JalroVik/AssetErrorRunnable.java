/*
 * When an item's metadata cannot be read, closes the loading dialog, drops the pending info task
 * and item, and opens the track info dialog with only the item's title and description; artist,
 * album, year and stream text become empty strings.
 */
package com.JalroVik;

// Shows the track info dialog without any metadata.

final class AssetErrorRunnable implements Runnable {

    AssetErrorRunnable(Audio160069 audio2, AudioItem audioItem2) {
        audio = audio2;
        audioItem = audioItem2;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio160069.clearTrackInfoTask(audio);
        Audio160069.clearPendingItem(audio);
        audio.trackInfoTitle = audioItem.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = audioItem.getDescription();
        Audio160069.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio160069 audio;
    final AudioItem audioItem;
}
