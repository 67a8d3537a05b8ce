/*
 * Shows dialog 2 for an item with only its title and description, after removing dialog 3 and
 * dropping the pending info request and loader.
 */
package com.JalroVik;

final class InfoDialogRunnableAlt implements Runnable {

    final Audio160063 owner;
    final AudioItem item;

    InfoDialogRunnableAlt(Audio160063 audio160063, AudioItem audioItem) {
        owner = audio160063;
        item = audioItem;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.mGettingTrackInfo = null;
        owner.mInfoLoader = null;
        owner.infoTitle = item.getTitle();
        // Artist, album, year and stream fields are blanked so values from an earlier item do not
        // show.
        owner.infoArtist = "";
        owner.infoAlbum = "";
        owner.infoYear = "";
        owner.infoShoutcast = "";
        owner.infoDescription = item.getDescription();
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
