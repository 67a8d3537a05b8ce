/*
 * Stops Audio160066's running info task when the dialog is cancelled: the task is cancelled with
 * interruption, the task and pending item are cleared, and dialog 3 is removed.
 */
package com.JalroVik;

import android.content.DialogInterface;

/**
 * Cancel dialog handler.
 */
final class CancelDialogHandler implements DialogInterface.OnCancelListener {

    final Audio160066 activity;

    CancelDialogHandler(Audio160066 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {

        // When no task is running, cancelling does nothing.
        if (activity.infoTask != null) {
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }

    }

}
