package com.JalroVik;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled while a track info task is set, cancels that task with interruption
 * allowed, clears the task and pending item, and removes dialog 3.
 */
final class LoadTaskCancelListenerV2 implements DialogInterface.OnCancelListener
{
    final Audio160072 audio;

    LoadTaskCancelListenerV2(Audio160072 activity)
    {
        audio = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
        if (audio.trackInfoTask != null)
        {
            // cancel the AsyncTask

            audio.trackInfoTask.cancel(true);

            Audio160072.clearTrackInfoTask(audio);
            Audio160072.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}
