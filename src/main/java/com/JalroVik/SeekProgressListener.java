/*
 * Seeks Audio160068's player while the user drags the seek bar and shows the dragged time.
 */
package com.JalroVik;

import android.widget.SeekBar;

/**
 * Seek bar progress change listener
 */
final class SeekProgressListener implements SeekBar.OnSeekBarChangeListener {

    final Audio160068 activity;

    SeekProgressListener(Audio160068 activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Ignores programmatic progress updates and does nothing before the service is bound.
        if (fromUser && (activity.audioService != null)) {
            // Only the playing playlist is seeked; otherwise just the label changes.
            if (activity.isPlayingPlaylist()) {
                activity.audioService.seekTo(progress);
            }
            activity.setTimeCurrent(TimeFormatter.format(progress));
        }
    }

    @Override public final void onStartTrackingTouch(SeekBar seekBar) { }
    @Override public final void onStopTrackingTouch(SeekBar seekBar) { }

}
