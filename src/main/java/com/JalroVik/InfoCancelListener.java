/*
 * Cancelling the dialog clears showingTrackInfo on the Audio160065 activity this listener was
 * built with.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class InfoCancelListener implements DialogInterface.OnCancelListener {

    InfoCancelListener(Audio160065 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        audio.showingTrackInfo = false;
    }

    final Audio160065 audio;
}
