/*
 * Seek bar listener for Audio160053. When the user drags the bar and a service is bound, it seeks
 * the service only while a playlist plays, and it always updates the current time label.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarChangeHandler53 implements SeekBar.OnSeekBarChangeListener {

    SeekBarChangeHandler53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress set from code arrives with fromUser false and is ignored, so updating the bar
        // never causes a seek.
        if (fromUser && (audio.audioService != null)) {
            if (audio.isPlayingPlaylist())
                audio.audioService.seekTo(progress);
            audio.setTimeCurrent(Audio160053.formatTime(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    final Audio160053 audio;
}
