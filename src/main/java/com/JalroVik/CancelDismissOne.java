/*
 * When the dialog it listens to is cancelled, clears showingTrackInfo so the activity no longer
 * treats track info as showing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelDismissOne implements DialogInterface.OnCancelListener {
    final Audio160074 activity;

    CancelDismissOne(final Audio160074 audio160074) {
        this.activity = audio160074;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
