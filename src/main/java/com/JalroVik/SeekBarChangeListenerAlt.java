/*
 * Handles only user-made seek bar changes; changes set from code arrive with fromUser false and
 * are skipped, so progress updates do not cause seeks. The label always follows the thumb, and the
 * service seeks only when this activity's playlist is the one playing.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarChangeListenerAlt implements SeekBar.OnSeekBarChangeListener
{
    final Audio160060 activity;
    
    SeekBarChangeListenerAlt(Audio160060 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
        if (b && this.activity.audioService != null) {
            if (this.activity.isPlayingPlaylist()) {
                this.activity.audioService.seekTo(n);
            }
            this.activity.setCurrentTimeText(TimeFormatter.format(n));
        }
    }
    
    @Override
    public final void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public final void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
