package com.JalroVik;

final class InfoDialogRunnable implements Runnable {

    final Audio160062 owner;
    final AudioItem item;

    InfoDialogRunnable(Audio160062 audio160062, AudioItem audioItem) {
        owner = audio160062;
        item = audioItem;
    }

    /**
     * Opens the info dialog with only title and description. The info task is dropped before the
     * fields are filled here.
     */
    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.pendingTrack = null;
        owner.metadataTask = null;
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoDescription = item.getDescription();
        owner.trackInfoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
