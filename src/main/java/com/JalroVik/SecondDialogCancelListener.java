/*
 * Clears the Audio160051 activity's showingTrackInfo flag whenever the dialog this listener is
 * attached to gets cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class SecondDialogCancelListener implements DialogInterface.OnCancelListener {

    SecondDialogCancelListener(Audio160051 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        audio.showingTrackInfo = false;
    }

    final Audio160051 audio;
}
