/*
 * Stream status callback for Audio160068. A successful load passes the track and StreamInfo to
 * postTrackInfo; some failures store the failing address on the activity.
 */
package com.JalroVik;

final class TrackLoadCallback68 implements TrackLoadListener {
    final AudioItem track;
    final Audio160068 activity;

    TrackLoadCallback68(final Audio160068 audio160075, final AudioItem track) {
        this.activity = audio160075;
        this.track = track;
    }

    @Override
    public final void onTrackLoaded(final StreamInfo streamInfo) {
        this.activity.postTrackInfo(this.track, streamInfo);
    }

    @Override
    public final void onError(final String lastBadHtml, final int code) {
        final String message = "onError: " + code + " for: " + lastBadHtml;
        // Codes -1 and -3 save the address in lastBadHtml. Code -2, a fetch that failed on the
        // way, and any other code leave it as it was.
        switch (code) {
            case -1:
            case -3: {
                this.activity.lastBadHtml = lastBadHtml;
                break;
            }
            default: {
                break;
            }
        }
    }
}
