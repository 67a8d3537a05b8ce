/*
 * Turns user drags of the seek bar into seeks on the audio service and keeps the shown time in
 * step.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class ProgressSeekListener2 implements SeekBar.OnSeekBarChangeListener {
    final Audio160061 activity;

    ProgressSeekListener2(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Changes made from code (z false) are ignored, and so is every change while no service is
        // bound. The time label updates even when another playlist is playing, but the seek is
        // sent only for this playlist.
        if (z && this.activity.audioService != null) {
            if (this.activity.isPlayingThisPlaylist()) {
                this.activity.audioService.seekTo(i);
            }
            this.activity.setTimeCurrent(TimeFormatter.format(i));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
