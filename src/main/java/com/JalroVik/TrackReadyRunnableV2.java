package com.JalroVik;

/**
 * Shows the track info dialog for an item once its stream info is known,
 * then loads further track info for the item.
 */
final class TrackReadyRunnableV2 implements Runnable {
    TrackReadyRunnableV2(Audio160074 audio, AudioItem item, StreamInfo info) {
        this.audio = audio;
        this.item = item;
        this.info = info;
    }



    /**
     * Dialog 3 is removed first, then the info state is filled before dialog 2 opens so it reads
     * the new values. Further track info loads only after the dialog is shown.
     */
    @Override
    public final void run() {
        audio.removeDialog(3);

        // Set the information in the state that is shown by the info display
        audio.fillTrackInfo(item, info);

        audio.trackInfoScrollY = 0;

        audio.showingTrackInfo = true;

        // Display the track info
        audio.showDialog(2);
    }



    final Audio160074 audio;
    final AudioItem item;
    final StreamInfo info;
}
