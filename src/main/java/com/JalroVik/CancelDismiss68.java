/*
 * When the dialog is cancelled, clears the Audio160068 activity's showingTrackInfo flag so the
 * dialog no longer counts as shown.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelDismiss68 implements DialogInterface.OnCancelListener {
    final Audio160068 activity;

    CancelDismiss68(final Audio160068 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
