/*
 * Clears showingTrackInfo on Audio160061 when the dialog is cancelled, so the track info no longer
 * counts as showing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancelListenerV2 implements DialogInterface.OnCancelListener {
    final Audio160061 activity;

    DialogCancelListenerV2(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
