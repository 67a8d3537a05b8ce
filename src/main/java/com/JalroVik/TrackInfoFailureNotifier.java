package com.JalroVik;

import android.widget.Toast;

/**
 * Worker runnable for hiding the wait dialog and notifying a failure.
 */
final class TrackInfoFailureNotifier implements Runnable
{
    final Audio160071 audio;

    TrackInfoFailureNotifier(Audio160071 activity)
    {
        audio = activity;
    }

    /**
     * Removes dialog 3 and shows a long toast; the track info fields and showingTrackInfo are left
     * as they are.
     */
    public void run()
    {
        audio.removeDialog(3);
        Toast.makeText(audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
