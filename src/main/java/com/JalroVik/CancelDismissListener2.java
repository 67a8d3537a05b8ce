/*
 * Clears Audio160067's showingTrackInfo flag when the dialog it listens to is cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

/**
 * Dialog on cancel requested listener.
 */
final class CancelDismissListener2 implements DialogInterface.OnCancelListener {

    final Audio160067 activity;

    CancelDismissListener2(Audio160067 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }

}
