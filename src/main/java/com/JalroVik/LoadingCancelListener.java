/*
 * On cancel, stops the activity's infoLoadTask with interruption, clears trackInfoItem and the
 * task reference, and removes dialog 3. If no task is held, it does nothing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {

    LoadingCancelListener(Audio160050 activity) {
        audio = activity;
    }

    @Override
    public final void onCancel(DialogInterface dlg) {
        if (audio.infoLoadTask != null) {
            audio.infoLoadTask.cancel(true);
            audio.trackInfoItem = null;
            audio.infoLoadTask = null;
            audio.removeDialog(3);
        }
    }

    final Audio160050 audio;
}
