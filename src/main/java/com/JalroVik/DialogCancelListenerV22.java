/*
 * Clears showingTrackInfo on the Audio160072 activity whenever the dialog it is registered on gets
 * cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancelListenerV22 implements DialogInterface.OnCancelListener
{
    final Audio160072 audio;

    DialogCancelListenerV22(Audio160072 activity)
    {
        audio = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
