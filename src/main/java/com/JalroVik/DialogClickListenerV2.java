/*
 * Clears showingTrackInfo on Audio160061 when any dialog button is clicked, whichever button it
 * was.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClickListenerV2 implements DialogInterface.OnClickListener {
    final Audio160061 activity;

    DialogClickListenerV2(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
