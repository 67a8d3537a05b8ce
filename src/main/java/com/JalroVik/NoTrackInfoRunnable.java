/*
 * Removes dialog 3 and shows a long toast saying the track info could not be got; no activity
 * fields are changed.
 */
package com.JalroVik;

import android.widget.Toast;

final class NoTrackInfoRunnable implements Runnable {

    NoTrackInfoRunnable(Audio160069 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio160069 audio;
}
