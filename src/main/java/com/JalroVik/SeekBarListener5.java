/*
 * Turns user drags of the seek bar into playback seeks for Audio160072; changes made by code, or
 * made with no audio service bound, are ignored.
 */
package com.JalroVik;

import android.widget.SeekBar;

/**
 * Seek bar management.
 */
final class SeekBarListener5 implements SeekBar.OnSeekBarChangeListener
{
    final Audio160072 audio;

    SeekBarListener5(Audio160072 activity)
    {
        audio = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        if (fromUser && audio.audioService != null)
        {
            // When playback is not here, the time label still follows the drag but no seek
            // happens.
            if (audio.isPlaybackHere())
            {
                audio.audioService.seekTo(progress);
            }

            audio.setCurrentTime(Audio160072.formatTime(progress));
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    public void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
