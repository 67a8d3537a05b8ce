/*
 * Clears showingTrackInfo on Audio160060 when any dialog button is clicked, whichever button it
 * was.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClickListener3 implements DialogInterface.OnClickListener {
    final Audio160060 activity;

    DialogClickListener3(Audio160060 listener) {
        this.activity = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.showingTrackInfo = false;
    }
}
