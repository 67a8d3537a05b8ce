/*
 * Clears the activity's showingTrackInfo flag when any button of its dialog is clicked. The which
 * argument is ignored.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    DialogClickListener(Audio160050 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio160050 audio;
}
