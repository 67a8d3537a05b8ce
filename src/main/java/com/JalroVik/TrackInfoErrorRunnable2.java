/*
 * Removes dialog 3 and shows a toast saying the track info could not be fetched; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.JalroVik;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable {

    final Audio160062 owner;

    TrackInfoErrorRunnable2(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void run() {
        owner.removeDialog(3);
        Toast.makeText(owner, R.string.unable_to_get_track_info, 1).show();
    }
}
