/*
 * Closes Audio160067's dialog 3 and shows a long toast that track info could not be obtained;
 * infoTask and pendingItem keep their values.
 */
package com.JalroVik;

import android.widget.Toast;

/**
 * Handler for track info error.
 */
final class TrackInfoErrorRunnable3 implements Runnable {

    final Audio160067 activity;

    TrackInfoErrorRunnable3(Audio160067 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

}
