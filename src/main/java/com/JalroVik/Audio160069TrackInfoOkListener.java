/*
 * Click listener that resets showingTrackInfo for any button, because the which argument is never
 * checked.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160069TrackInfoOkListener implements DialogInterface.OnClickListener {

    Audio160069TrackInfoOkListener(Audio160069 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio160069 audio;
}
