package com.JalroVik;

// Listener for loading item data.
// Calls applyTrackInfo when the data has been loaded.

final class MetadataListener implements TrackLoadListener {

    /**
     * Holds the activity and item so the static applyTrackInfo can be called once loading
     * finishes.
     */
    MetadataListener(Audio160055 activity, AudioItem audioItem) {
        audio = activity;
        item  = audioItem;
    }

    // Called when the item has been loaded successfully.

    @Override
    public final void onTrackLoaded(StreamInfo streamInfo) {
        audio.showTrackInfo(item, streamInfo);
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
                audio.last499Html = html;
            break;
        }
    }

    final Audio160055 audio;
    final AudioItem item;
}
