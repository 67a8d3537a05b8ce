/*
 * Clears the Audio160051 activity's showingTrackInfo flag when any button of its dialog is
 * clicked. The which argument is ignored.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class SecondDialogClickListener implements DialogInterface.OnClickListener {

    SecondDialogClickListener(Audio160051 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio160051 audio;
}
