/*
 * When the progress dialog is cancelled, stops the running info task, clears the pending item and
 * task, and removes dialog 3.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ProgressCancelListener2 implements DialogInterface.OnCancelListener {

    ProgressCancelListener2(Audio160065 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        // Does nothing when no task is running.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            audio.pendingItem = null;
            audio.infoTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio160065 audio;
}
