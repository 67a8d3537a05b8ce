/*
 * Runnable for Audio160068 that removes dialog 3 and shows a long toast saying track info could
 * not be got.
 */
package com.JalroVik;

import android.widget.Toast;

final class TrackInfoError68 implements Runnable {
    final Audio160068 activity;

    TrackInfoError68(final Audio160068 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(3);
        // The literal 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
