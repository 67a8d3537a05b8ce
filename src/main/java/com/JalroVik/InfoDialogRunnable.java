package com.JalroVik;

final class InfoDialogRunnable implements Runnable {

    final Audio160062 owner;
    final AudioItem item;

    InfoDialogRunnable(Audio160062 audio160062, AudioItem audioItem) {
        owner = audio160062;
        item = audioItem;
    }

    /**
     * Opens the info dialog with only title and source. resetInfoFields runs before the fields are
     * filled here.
     */
    @Override
    public final void run() {
        owner.removeDialog(3);
        Audio160062.hideProgress(owner);
        Audio160062.resetInfoFields(owner);
        owner.trackInfoTitle = item.getTitle();
        owner.trackInfoArtist = "";
        owner.trackInfoAlbum = "";
        owner.trackInfoYear = "";
        owner.trackInfoShoutcast = "";
        owner.trackInfoSource = item.getSource();
        Audio160062.prepareInfoDialog(owner);
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
