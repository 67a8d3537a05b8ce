/*
 * Removes dialog 3, lets the owner fill its info fields from the item and stream info, resets the
 * scroll and shows dialog 2.
 */
package com.JalroVik;

final class TrackLoadRunnable2 implements Runnable {

    final Audio160063 owner;
    final AudioItem item;
    final StreamInfo streamInfo;

    TrackLoadRunnable2(Audio160063 audio160063, AudioItem audioItem, StreamInfo streamInfo2) {
        owner = audio160063;
        item = audioItem;
        streamInfo = streamInfo2;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        owner.setTrackInfo(item, streamInfo);
        // The scroll is reset after setTrackInfo, so the new text opens at the top.
        owner.infoScrollY = 0;
        owner.showingTrackInfo = true;
        owner.showDialog(2);
    }
}
