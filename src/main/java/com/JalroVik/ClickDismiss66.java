/*
 * Any button press on the dialog, whichever button it was, clears the Audio160066 activity's
 * showingTrackInfo flag.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ClickDismiss66 implements DialogInterface.OnClickListener {
    final Audio160066 activity;

    ClickDismiss66(final Audio160066 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
