/*
 * Bridges track loading back to the Audio160072 activity: a loaded StreamInfo goes with the item
 * to Audio160072.postTrackInfo, and error codes -3 and -1 store the failing file in the activity's
 * lastBadHtml.
 */
package com.JalroVik;

/**
 * Listener for handling AudioItem loading operations.
 */
final class AudioItemLoadListenerV2 implements TrackLoadListener
{
    final Audio160072 audio;
    final AudioItem item;

    AudioItemLoadListenerV2(Audio160072 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public void onTrackLoaded(StreamInfo result)
    {
        Audio160072.postTrackInfo(audio, item, result);
    }

    @Override
    public void onError(String file, int errComp)
    {
        String message = "onError: " + errComp + " for: " + file;

        // Any other error code leaves the activity unchanged.
        switch (errComp)
        {
            case -3:
            case -1:
            {
                audio.lastBadHtml = file;
                break;
            }
        }
    }
}
