/*
 * Clears showingTrackInfo when any button of the dialog it listens to is clicked; the which
 * argument is not looked at.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ClickDismissOne implements DialogInterface.OnClickListener {
    final Audio160074 activity;

    ClickDismissOne(final Audio160074 audio160074) {
        this.activity = audio160074;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
