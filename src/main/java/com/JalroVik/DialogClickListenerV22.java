/*
 * Clears showingTrackInfo on the Audio160072 activity on any dialog button click, since the which
 * argument is ignored.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClickListenerV22 implements DialogInterface.OnClickListener
{
    final Audio160072 audio;

    DialogClickListenerV22(Audio160072 activity)
    {
        audio = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
