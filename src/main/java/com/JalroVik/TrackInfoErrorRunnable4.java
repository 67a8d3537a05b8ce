/*
 * Closes dialog 3 and shows a long toast saying the track info could not be fetched.
 */
package com.JalroVik;

import android.widget.Toast;

final class TrackInfoErrorRunnable4 implements Runnable {
    final Audio160070 activity;

    TrackInfoErrorRunnable4(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        // A duration of 1 is Toast.LENGTH_LONG.
        Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
    }
}
