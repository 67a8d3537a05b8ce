/*
 * When the dialog is cancelled, clears the Audio160066 activity's showingTrackInfo flag so the
 * dialog no longer counts as shown.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelDismiss66 implements DialogInterface.OnCancelListener {
    final Audio160066 activity;

    CancelDismiss66(final Audio160066 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
