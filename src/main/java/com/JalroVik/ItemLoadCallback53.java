package com.JalroVik;

// Listener for loading item data.
// Calls applyTrackInfo when the data has been loaded.

final class ItemLoadCallback53 implements TrackLoadListener {

    /**
     * Holds the activity and item so the static applyTrackInfo can be called once loading
     * finishes.
     */
    ItemLoadCallback53(Audio160053 activity, AudioItem audioItem) {
        audio = activity;
        item  = audioItem;
    }

    // Called when the item has been loaded successfully.

    @Override
    public final void onTrackLoaded(StreamInfo streamInfo) {
        Audio160053.postTrackInfo(audio, item, streamInfo);
    }

    // Called if an error occurred.

    @Override
    public final void onError(String html, int errorCode) {
        String msg = "onError: " + String.valueOf(errorCode) + " for: " + html;

        // Only codes -3 and -1 keep the html in lastBadHtml. Every other code is ignored.
        switch (errorCode) {
            case -3:
            case -1:
                audio.lastBadHtml = html;
            break;
        }
    }

    final Audio160053 audio;
    final AudioItem item;
}
