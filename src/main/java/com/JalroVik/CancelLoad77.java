/*
 * On cancelling the dialog, cancels the activity's running infoTask with interruption, forgets it
 * and its pendingItem, and removes dialog 3; with no task running it does nothing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelLoad77 implements DialogInterface.OnCancelListener {
    final Audio160077 activity;

    CancelLoad77(final Audio160077 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
