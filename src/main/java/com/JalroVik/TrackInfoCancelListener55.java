/*
 * Sets Audio160055's showingTrackInfo back to false when the dialog this listener is attached to
 * is cancelled.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class TrackInfoCancelListener55 implements DialogInterface.OnCancelListener {

    TrackInfoCancelListener55(Audio160055 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        audio.showingTrackInfo = false;
    }

    final Audio160055 audio;
}
