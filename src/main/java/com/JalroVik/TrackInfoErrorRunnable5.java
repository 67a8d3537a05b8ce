package com.JalroVik;

import android.widget.Toast;

// Action taken when the track info could not be obtained.
final class TrackInfoErrorRunnable5 implements Runnable {
    TrackInfoErrorRunnable5(Audio160073 audio) {
        this.audio = audio;
    }



    /**
     * Only dialog 3 is removed before the toast; the track info dialog is not opened on this path.
     */
    @Override
    public final void run() {
        // Dismiss the loading dialog
        audio.removeDialog(3);

        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }


    final Audio160073 audio;
}
