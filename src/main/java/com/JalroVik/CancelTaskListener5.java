package com.JalroVik;

import android.content.DialogInterface;

// Action taken on a cancellation of loading the track info,
// stopping the loading task and closing the loading dialog
final class CancelTaskListener5 implements DialogInterface.OnCancelListener {
    CancelTaskListener5(Audio160073 audio) {
        this.audio = audio;
    }



    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no load task, cancelling does nothing: the track info stays and dialog 3 is not
        // removed here.
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);

            audio.infoLoadTask = null;
            audio.gettingTrackItem = null;

            audio.removeDialog(3);
        }
    }


    final Audio160073 audio;
}
