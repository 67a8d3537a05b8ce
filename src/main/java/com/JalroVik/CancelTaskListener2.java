package com.JalroVik;

import android.content.DialogInterface;

final class CancelTaskListener2 implements DialogInterface.OnCancelListener {
    final Audio160060 activity;

    CancelTaskListener2(Audio160060 listener) {
        this.activity = listener;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // Does nothing without an infoTask. cancel(true) may interrupt its thread and is called
        // before resetInfoTask.
        if (this.activity.infoTask != null) {
            this.activity.infoTask.cancel(true);
            this.activity.resetInfoTask();
            this.activity.clearTrackInfo();
            this.activity.removeDialog(3);
        }
    }
}
