/*
 * Clears Audio160070's showingTrackInfo flag when the dialog is cancelled, the same effect
 * DialogOkListener has on a button click.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    final Audio160070 activity;

    DismissCancelListener(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
