/*
 * Cancelling the track-info dialog clears the owner's showingTrackInfo flag, so the info dialog is
 * no longer treated as open.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelDismissListener implements DialogInterface.OnCancelListener {

    final Audio160062 owner;

    CancelDismissListener(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.showingTrackInfo = false;
    }
}
