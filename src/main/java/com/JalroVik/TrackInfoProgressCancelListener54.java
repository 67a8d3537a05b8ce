/*
 * Cancelling the dialog this listener is attached to stops Audio160054's running track info task
 * and clears its task and item references.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener54 implements DialogInterface.OnCancelListener {

    TrackInfoProgressCancelListener54(Audio160054 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        // After a lookup finishes, TagMetadataListener sets trackInfoTask to null. A cancel at
        // that point, or a second cancel, therefore does nothing.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            audio.gettingTrackInfoItem = null;
            audio.trackInfoTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio160054 audio;
}
