/*
 * Shows the track-info dialog for a loaded stream. It removes dialog 3, fills the fields with
 * fillTrackInfo from the track and stream info, resets the saved scroll to 0, marks track info as
 * showing and shows dialog 2.
 */
package com.JalroVik;

final class TrackStartRunnableThree implements Runnable {
    final AudioItem track;
    final StreamInfo info;
    final Audio160076 activity;

    TrackStartRunnableThree(final Audio160076 audio160076, final AudioItem track, final StreamInfo info) {
        this.activity = audio160076;
        this.track = track;
        this.info = info;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.fillTrackInfo(this.track, this.info);
        this.activity.infoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
