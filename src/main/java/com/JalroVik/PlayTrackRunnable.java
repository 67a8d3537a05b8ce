package com.JalroVik;

/**
 * Worker runnable for playing the indicated audio item.
 */
final class PlayTrackRunnable implements Runnable
{
    final Audio160072 audio;
    final AudioItem item;
    final StreamInfo result;

    PlayTrackRunnable(Audio160072 activity, AudioItem audioItem, StreamInfo streamInfo)
    {
        audio = activity;
        item = audioItem;
        result = streamInfo;
    }

    public void run()
    {
        audio.removeDialog(3);
        // Both fill calls run before showDialog so dialog 2 opens on the resolved stream info.
        // Playback starts only after the dialog is requested.
        audio.fillTrackInfoFields(item, result);
        audio.fillTrackInfoFields();
        audio.showingTrackInfo = true;
        audio.showDialog(2);
        audio.playTrack(item.getKey());
    }
}
