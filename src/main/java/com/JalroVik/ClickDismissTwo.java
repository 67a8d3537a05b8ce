/*
 * On any button click of its dialog, clears Audio160075's showingTrackInfo flag, whichever button
 * was pressed.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ClickDismissTwo implements DialogInterface.OnClickListener {
    final Audio160075 activity;

    ClickDismissTwo(final Audio160075 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        this.activity.showingTrackInfo = false;
    }
}
