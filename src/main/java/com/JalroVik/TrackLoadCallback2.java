/*
 * Passes a loaded StreamInfo for the item to Audio160070.postTrackInfo. On error codes -1 and -3
 * it records the failing url in lastBadHtml.
 */
package com.JalroVik;

final class TrackLoadCallback2 implements TrackLoadListener {
    final Audio160070 activity;
    final AudioItem item;

    TrackLoadCallback2(Audio160070 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackLoaded(StreamInfo result) {
        Audio160070.postTrackInfo(activity, item, result);
    }

    @Override
    public final void onError(String url, int errorCode) {
        String message = "onError: " + errorCode + " for: " + url;
        // Codes -1 and -3 share one case; every other code leaves lastBadHtml unchanged.
        switch (errorCode) {
            case -1:
            case -3: {
                activity.lastBadHtml = url;
            }
        }
    }
}
