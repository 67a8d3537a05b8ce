/*
 * Closes dialog 3 on Audio160061 and shows a long toast saying the track info could not be loaded.
 */
package com.JalroVik;

import android.widget.Toast;

final class TrackInfoErrorToastV2 implements Runnable {
    final Audio160061 activity;

    TrackInfoErrorToastV2(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
