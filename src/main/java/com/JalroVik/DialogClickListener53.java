/*
 * Any button press on the dialog, whichever button it was, clears showingTrackInfo on the
 * Audio160053 activity.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClickListener53 implements DialogInterface.OnClickListener {

    DialogClickListener53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio160053 audio;
}
