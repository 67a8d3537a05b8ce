/*
 * Reacts to seek bar drags for Audio160076; only user-made changes count, and only while a
 * playback service is set.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListenerThree implements SeekBar.OnSeekBarChangeListener {
    final Audio160076 activity;

    SeekBarListenerThree(final Audio160076 audio160076) {
        this.activity = audio160076;
    }

    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        if (fromUser && this.activity.audioService != null) {
            // The service seeks only while isPlayingPlaylist is true, but the label below always
            // shows the dragged position, even when the player did not move.
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(progress);
            }
            this.activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
