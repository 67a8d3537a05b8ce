/*
 * On dialog cancel, stops the running info load task with interruption, drops the references to it
 * and to the item being fetched, and removes dialog 3. With no task running it does nothing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelLoadOne implements DialogInterface.OnCancelListener {
    final Audio160074 activity;

    CancelLoadOne(final Audio160074 audio160074) {
        this.activity = audio160074;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.infoLoadTask != null) {
            this.activity.infoLoadTask.cancel(true);
            this.activity.infoLoadTask = null;
            this.activity.gettingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
