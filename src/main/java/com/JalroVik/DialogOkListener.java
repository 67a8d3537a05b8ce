/*
 * Clears Audio160070's showingTrackInfo flag when a button of the dialog is clicked; which button
 * was clicked is not checked.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogOkListener implements DialogInterface.OnClickListener {
    final Audio160070 activity;

    DialogOkListener(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
