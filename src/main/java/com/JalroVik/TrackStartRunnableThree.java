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
        // Dialog 3 goes before dialog 2 is shown; showingTrackInfo is set first so the dismiss
        // listeners can clear it.
        this.activity.removeDialog(3);
        Audio160076.access$3200(this.activity, this.track, this.info);
        Audio160076.access$4600(this.activity);
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
        Audio160076.access$4100(this.activity, this.track.getKey());
    }
}
