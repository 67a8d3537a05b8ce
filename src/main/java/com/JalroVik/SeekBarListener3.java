/*
 * Turns user drags on the seek bar into seeks on the audio service and updates the time label;
 * progress set by code is ignored.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListener3 implements SeekBar.OnSeekBarChangeListener {

    final Audio160062 owner;

    SeekBarListener3(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            if (owner.audioService != null) {
                // The label follows the drag even when no playlist is playing; only the seek
                // itself needs isPlayingPlaylist.
                if (owner.isPlayingPlaylist()) {
                    owner.audioService.seekTo(progress);
                }
                owner.setCurrentTime(TimeFormatter.format(progress));
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
