package com.JalroVik;

final class ResetTrackRunnableTwo implements Runnable {
    final AudioItem track;
    final Audio160075 activity;

    ResetTrackRunnableTwo(final Audio160075 audio160075, final AudioItem track) {
        this.activity = audio160075;
        this.track = track;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Audio160075.access$5000(this.activity);
        Audio160075.access$5300(this.activity);
        // Only title and source come from the track; the other fields are blanked so values from
        // an earlier track never show in dialog 2.
        this.activity.trackInfoTitle = this.track.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoSource = this.track.getSource();
        Audio160075.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
