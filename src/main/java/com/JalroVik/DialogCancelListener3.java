/*
 * Clears showingTrackInfo on Audio160060 when the dialog is cancelled, so the track info no longer
 * counts as showing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final Audio160060 activity;

    DialogCancelListener3(Audio160060 listener) {
        this.activity = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
