/*
 * Any button on the track-info dialog clears the owner's showingTrackInfo flag, matching what
 * CancelDismissListener does on cancel.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ClickDismissListener implements DialogInterface.OnClickListener {

    final Audio160062 owner;

    ClickDismissListener(Audio160062 audio160062) {
        owner = audio160062;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.showingTrackInfo = false;
    }
}
