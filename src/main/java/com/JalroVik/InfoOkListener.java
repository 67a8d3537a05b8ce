/*
 * Any button press on the dialog, whichever button it was, clears showingTrackInfo on the
 * Audio160065 activity.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class InfoOkListener implements DialogInterface.OnClickListener {

    InfoOkListener(Audio160065 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio160065 audio;
}
