/*
 * Removes dialog 3, applies the loaded stream info to the activity through applyStreamInfo, then
 * resets the scroll offset and shows dialog 2.
 */
package com.JalroVik;

final class TrackLoadedTask implements Runnable {

    TrackLoadedTask(Audio160051 activity, AudioItem audioItem, StreamInfo info) {
        audio      = activity;
        item       = audioItem;
        streamInfo = info;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Audio160051.applyStreamInfo(audio, item, streamInfo);
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }

    final Audio160051 audio;
    final AudioItem item;
    final StreamInfo streamInfo;
}
