/*
 * Passes a loaded stream's info to the owner's postTrackInfo for the stored item. On error codes
 * -3 and -1 it records the failing URL in lastBad7Html; other codes do nothing.
 */
package com.JalroVik;

final class StreamListener implements TrackLoadListener {

    final Audio160062 owner;
    final AudioItem item;

    StreamListener(Audio160062 audio160062, AudioItem audioItem) {
        owner = audio160062;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamInfo streamInfo) {
        owner.postTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String url, int code) {
        String msg7 = "onError: " + code + " for: " + url;
        switch (code) {
            case -3:
            case -1:
                owner.lastBad7Html = url;
                return;
            default:
                return;
        }
    }
}
