/*
 * Clears showingTrackInfo on the Audio160071 activity on any dialog button click, since the which
 * argument is ignored.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClickListener4 implements DialogInterface.OnClickListener
{
    final Audio160071 audio;

    DialogClickListener4(Audio160071 activity)
    {
        audio = activity;
    }

    public void onClick(DialogInterface dialog, int which)
    {
        audio.showingTrackInfo = false;
    }
}
