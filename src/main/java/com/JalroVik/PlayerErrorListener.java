/*
 * Receives the outcome of loading one item's stream. A result is handed to the activity together
 * with the item. Error codes -3 and -1 store the reported string in lastBad7Html, and every other
 * code is ignored.
 */
package com.JalroVik;

final class PlayerErrorListener implements TrackLoadListener
{
    final AudioItem item;
    final Audio160059 activity;
    
    PlayerErrorListener(Audio160059 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void onTrackLoaded(final StreamInfo streamInfo) {
        this.activity.postTrackInfo(this.item, streamInfo);
    }
    
    @Override
    public final void onError(final String s, final int n) {
        final String message = "onError: " + n + " for: " + s;
        switch (n) {
            // Both codes share one branch by falling through.
            case -3:
            case -1: {
                this.activity.lastBad7Html = s;
                break;
            }
            default: {
                break;
            }
        }
    }
}
