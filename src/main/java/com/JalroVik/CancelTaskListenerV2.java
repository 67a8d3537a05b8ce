package com.JalroVik;

import android.content.DialogInterface;

final class CancelTaskListenerV2 implements DialogInterface.OnCancelListener {
    final Audio160061 activity;

    CancelTaskListenerV2(Audio160061 listener) {
        this.activity = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing without an infoTask. cancel(true) may interrupt its thread and is called
        // before the task is dropped.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.infoTask = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
