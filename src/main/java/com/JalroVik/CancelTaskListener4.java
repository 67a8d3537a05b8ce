/*
 * Cancelling the dialog stops Audio160070's running track info task, allowing interruption, then
 * clears the task and the pending item and removes dialog 3.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelTaskListener4 implements DialogInterface.OnCancelListener {
    final Audio160070 activity;

    CancelTaskListener4(Audio160070 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // With no task running the listener does nothing, so dialog 3 is left open.
        if (activity.trackInfoTask != null) {
            activity.trackInfoTask.cancel(true);
            Audio160070.clearTrackInfoTask(activity);
            Audio160070.clearPendingItem(activity);
            activity.removeDialog(3);
        }
    }
}
