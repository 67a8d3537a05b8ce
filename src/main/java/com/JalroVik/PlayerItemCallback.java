/*
 * Receives the result of loading one AudioItem for Audio160060. A loaded StreamInfo is handed to
 * postTrackInfo together with that item.
 */
package com.JalroVik;

final class PlayerItemCallback implements TrackLoadListener {
    final Audio160060 activity;
    final AudioItem item;

    PlayerItemCallback(Audio160060 listener, AudioItem audioItem) {
        this.activity = listener;
        this.item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamInfo streamInfo) {
        this.activity.postTrackInfo(this.item, streamInfo);
    }

    @Override
    public final void onError(String str, int i) {
        String str2 = "onError: " + i + " for: " + str;
        // Codes -3 and -1 store the given string in lastBad7Html; every other code is ignored.
        switch (i) {
            case -3:
            case -1:
                this.activity.lastBad7Html = str;
                return;
            default:
                return;
        }
    }
}
