package com.JalroVik;

// Listener for loading item data.
// Calls postTrackInfo when the data has been loaded.

final class StreamTrackInfoListener implements TrackLoadListener {

    /**
     * Holds the activity and item so the static postTrackInfo can be called once loading
     * finishes.
     */
    StreamTrackInfoListener(Audio160069 activity, AudioItem audioItem) {
        audio = activity;
        item  = audioItem;
    }

    // Called when the item has been loaded successfully.

    @Override
    public final void onTrackLoaded(StreamInfo streamInfo) {
        Audio160069.postTrackInfo(audio, item, streamInfo);
    }

    // Called if an error occurred.

    @Override
    public final void onError(String html, int errorCode) {
        String msg = "onError: " + String.valueOf(errorCode) + " for: " + html;

        // Only codes -3 and -1 keep the returned html on the activity. Every other code is
        // dropped.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = html;
            break;
        }
    }

    final Audio160069 audio;
    final AudioItem item;
}
