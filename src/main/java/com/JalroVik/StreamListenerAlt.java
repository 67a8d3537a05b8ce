package com.JalroVik;

final class StreamListenerAlt implements TrackLoadListener {

    final Audio160063 owner;
    final AudioItem item;

    StreamListenerAlt(Audio160063 audio160063, AudioItem audioItem) {
        owner = audio160063;
        item = audioItem;
    }

    @Override
    public final void onTrackLoaded(StreamInfo streamInfo) {
        owner.showTrackInfo(item, streamInfo);
    }

    @Override
    public final void onError(String url, int code) {
        String msg = "onError: " + code + " for: " + url;
        // Only codes -3 and -1 record the failing URL in mLastBad7Html. Every other error code has no
        // effect.
        switch (code) {
            case -3:
            case -1:
                owner.mLastBad7Html = url;
                return;
            default:
                return;
        }
    }
}
