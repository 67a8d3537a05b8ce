/*
 * Button listener that sets Audio160055's showingTrackInfo back to false on any click, whatever
 * the value of which.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class TrackInfoOkListener55 implements DialogInterface.OnClickListener {

    TrackInfoOkListener55(Audio160055 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio160055 audio;
}
