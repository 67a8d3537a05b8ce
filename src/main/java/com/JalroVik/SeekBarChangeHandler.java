/*
 * Forwards seek bar drags to the audio service. Changes made by code are ignored.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    SeekBarChangeHandler(Audio160051 activity) {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags with a bound service act. The displayed time updates even when no
        // playlist is playing, but the seek happens only while one is.
        if (fromUser && (audio.audioService != null)) {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setTimeCurrent(Audio160051.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio160051 audio;
}
