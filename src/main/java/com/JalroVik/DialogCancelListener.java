/*
 * Clears the activity's showingTrackInfo flag whenever the dialog this listener is attached to
 * gets cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {

    DialogCancelListener(Audio160050 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        audio.showingTrackInfo = false;
    }

    final Audio160050 audio;
}
