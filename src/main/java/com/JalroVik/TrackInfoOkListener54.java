/*
 * Button listener that sets Audio160054's showingTrackInfo back to false on any click, whatever
 * the value of which.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class TrackInfoOkListener54 implements DialogInterface.OnClickListener {

    TrackInfoOkListener54(Audio160054 activity) {
        audio = activity;
    }

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        audio.showingTrackInfo = false;
    }

    final Audio160054 audio;
}
