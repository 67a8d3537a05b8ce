/*
 * Any button press on the dialog, whichever button it was, clears the Audio160068 activity's
 * showingTrackInfo flag.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ClickDismiss68 implements DialogInterface.OnClickListener {
    final Audio160068 activity;

    ClickDismiss68(final Audio160068 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
