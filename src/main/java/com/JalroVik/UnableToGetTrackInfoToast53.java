/*
 * Closes dialog 3, then shows a long toast on the given activity saying the track info could not
 * be got.
 */
package com.JalroVik;

import android.widget.Toast;

final class UnableToGetTrackInfoToast53 implements Runnable {

    UnableToGetTrackInfoToast53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }

    final Audio160053 audio;
}
