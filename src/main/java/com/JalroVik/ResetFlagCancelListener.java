package com.JalroVik;

import android.content.DialogInterface;

// Indicates that the track info dialog box has been closed
final class ResetFlagCancelListener implements DialogInterface.OnCancelListener {
    ResetFlagCancelListener(Audio160073 audio) {
        this.audio = audio;
    }



    /**
     * A cancel closes the dialog without a button click, so the flag is cleared here as well.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        audio.showingTrackInfo = false;
    }


    final Audio160073 audio;
}
