/*
 * Cancelling the dialog clears showingTrackInfo on the Audio160053 activity this listener was
 * built with.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancelListener53 implements DialogInterface.OnCancelListener {

    DialogCancelListener53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        audio.showingTrackInfo = false;
    }

    final Audio160053 audio;
}
