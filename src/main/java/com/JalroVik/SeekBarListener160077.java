/*
 * Reacts only to seek bar changes made by the user; changes set from code are ignored. With a
 * player service present, the time label follows the dragged position, and the player seeks only
 * when this screen's playlist is the one playing.
 */
package com.JalroVik;

import android.widget.SeekBar;

final class SeekBarListener160077
        implements SeekBar.OnSeekBarChangeListener
{
    final Audio160077 audio;
    
    SeekBarListener160077(final Audio160077 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void onProgressChanged(final SeekBar seekBar,
            final int progress,
            final boolean fromUser)
    {
        if (fromUser) {
            if (this.audio.audioService != null) {
                // Without this check, dragging here would move whatever track the player has from
                // another playlist.
                if (this.audio.isPlayingPlaylist()) {
                    this.audio.audioService.seekTo(progress);
                }
                
                final String timeCode = TimeFormatter.format(progress);
                
                this.audio.setTimeCurrent(timeCode);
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
