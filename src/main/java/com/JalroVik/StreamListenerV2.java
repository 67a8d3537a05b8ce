package com.JalroVik;

// Receives the stream info, or an error, for an item that we want to play
final class StreamListenerV2 implements TrackLoadListener {
    StreamListenerV2(Audio160074 audio, AudioItem item) {
        this.audio = audio;
        this.item = item;
    }


    @Override
    public final void onTrackLoaded(StreamInfo info) {
        audio.showTrackDetails(item, info);
    }



    @Override
    public final void onError(String key, int errorCode) {
        String message = "onError: " + errorCode + " for: " + key;

        // Codes -3 and -1 record the item key in lastBad7Html; every other error code is ignored
        // here.
        switch (errorCode) {
            case -3:
            case -1: {
                audio.lastBad7Html = key;
                break;
            }
        }
    }



    final Audio160074 audio;
    final AudioItem item;
}
