/*
 * Clears showingTrackInfo on the Audio160071 activity whenever the dialog it is registered on gets
 * cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener
{
    final Audio160071 audio;

    DialogCancelListener4(Audio160071 activity)
    {
        audio = activity;
    }

    public void onCancel(DialogInterface dialog)
    {
        audio.showingTrackInfo = false;
    }
}
