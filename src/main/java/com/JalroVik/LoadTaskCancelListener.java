/*
 * When the dialog is cancelled while a track info task is set, cancels that task with interruption
 * allowed, clears the task and pending item, and removes dialog 3.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class LoadTaskCancelListener implements DialogInterface.OnCancelListener
{
    final Audio160071 audio;

    LoadTaskCancelListener(Audio160071 activity)
    {
        audio = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
        if (audio.trackInfoTask != null)
        {
            // cancel the AsyncTask

            audio.trackInfoTask.cancel(true);

            Audio160071.clearTrackInfoTask(audio);
            Audio160071.clearPendingItem(audio);
            audio.removeDialog(3);
        }
    }
}
