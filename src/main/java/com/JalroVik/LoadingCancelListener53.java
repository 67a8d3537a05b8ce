/*
 * Cancelling the dialog stops the running infoLoadTask with interruption, forgets it and the
 * pendingItem, and removes dialog 3; with no task running, nothing happens.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class LoadingCancelListener53 implements DialogInterface.OnCancelListener {

    LoadingCancelListener53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            audio.pendingItem = null;
            audio.infoLoadTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio160053 audio;
}
