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
        // The fields are filled before showDialog so dialog 2 opens on the resolved stream info.
        Audio160072.storeTrackInfo(audio, item, result);
        Audio160072.resetTrackInfoScroll(audio);
        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
