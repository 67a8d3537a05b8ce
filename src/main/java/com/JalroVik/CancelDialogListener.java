package com.JalroVik;

import android.content.DialogInterface;

/**
 * Lets the user interrupt the waiting dialog.
 */
final class CancelDialogListener implements DialogInterface.OnCancelListener {

    final Audio160067 activity;

    CancelDialogListener(Audio160067 activity) {
        this.activity = activity;
    }

    /**
     * Acts only while an info task exists; cancel(true) may interrupt its thread before the
     * follow-up calls and the removal of dialog 3.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {

        if (activity.infoTask != null) {
            // user requests cancelling of current task
            activity.infoTask.cancel(true);
            activity.infoTask = null;
            activity.pendingItem = null;
            activity.removeDialog(3);
        }

    }

}
