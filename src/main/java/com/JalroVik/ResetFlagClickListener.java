package com.JalroVik;

import android.content.DialogInterface;

// Indicates that the track info dialog box has been closed
final class ResetFlagClickListener implements DialogInterface.OnClickListener {
    ResetFlagClickListener(Audio160073 audio) {
        this.audio = audio;
    }



    /**
     * Any button clears the flag; the which value is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        audio.showingTrackInfo = false;
    }


    final Audio160073 audio;
}
