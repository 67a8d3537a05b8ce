/*
 * Sets Audio160054's showingTrackInfo back to false when the dialog this listener is attached to
 * is cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class TrackInfoCancelListener54 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener54(Audio160054 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        audio.showingTrackInfo = false;
    }

    final Audio160054 audio;
}
