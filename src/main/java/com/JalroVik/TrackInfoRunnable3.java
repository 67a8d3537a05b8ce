package com.JalroVik;

/**
 * Handler for track info loaded.
 */
final class TrackInfoRunnable3 implements Runnable {

    final Audio160067 activity;
    final AudioItem item;

    TrackInfoRunnable3(Audio160067 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    /**
     * Gives the same result as a null-metadata callback: only title and location are filled, and
     * all fields are set before dialog 2 is shown.
     */
    @Override
    public final void run() {
        // show the details dialog without metadata
        activity.removeDialog(3);
        Audio160067.access$5000(activity);

        Audio160067.access$5300(activity);
        activity.detailTitle = item.getTitle();
        activity.detailAlbum = "";
        activity.detailArtist = "";
        activity.detailGenre = "";
        activity.detailComment = "";
        activity.detailLocation = item.getLocation();
        // indicate changed details
        Audio160067.access$4600(activity);
        activity.detailsChanged = true;
        activity.showDialog(2);
    }

}
