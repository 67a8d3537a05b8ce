/*
 * Cancel listener that resets the activity's showingTrackInfo flag, as the OK click listener also
 * does.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160069TrackInfoCancelListener implements DialogInterface.OnCancelListener {

    Audio160069TrackInfoCancelListener(Audio160069 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        audio.showingTrackInfo = false;
    }

    final Audio160069 audio;
}
