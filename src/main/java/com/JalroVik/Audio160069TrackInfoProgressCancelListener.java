/*
 * On cancel, it stops the running track-info task with interruption, clears the pending item and
 * task references, and removes dialog 3.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class Audio160069TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {

    Audio160069TrackInfoProgressCancelListener(Audio160069 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        // With no task running, cancelling does nothing, and dialog 3 is not removed.
        if (audio.trackInfoTask != null) {
            audio.trackInfoTask.cancel(true);
            Audio160069.clearPendingItem(audio);
            Audio160069.clearTrackInfoTask(audio);
            audio.removeDialog(3);
        }
    }

    final Audio160069 audio;
}
