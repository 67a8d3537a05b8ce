package com.JalroVik;

/**
 * An implementation of track info loaded callback which passes the load
 * result and errors on to the assigned activity.
 */
final class TrackLoadCallback implements TrackLoadListener {

    final Audio160067 activity;
    final AudioItem item;

    /**
     * The item is kept because the loaded info arrives without it, and both are handed on
     * together.
     */
    TrackLoadCallback(Audio160067 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamInfo trackInfo) {
        activity.postTrackInfo(item, trackInfo);
        return;
    }

    /**
     * Only codes -3 and -1 record the id in errorTrackId; any other code leaves it unchanged.
     */
    @Override
    public final void onError(String trackId, int errorCode) {
        String message = "onError: ";
        message += errorCode;
        message += " for: ";
        message += trackId;

        switch (errorCode) {
            case -3:
            case -1:
                // remember the failed track
                activity.lastBadHtml = trackId;
                break;
            default:
                break;
        }

        return;
    }

}
