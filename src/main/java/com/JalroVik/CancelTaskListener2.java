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
        // before the task is dropped.
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            this.activity.trackInfoLoader = null;
            this.activity.pendingTrackItem = null;
            this.activity.removeDialog(3);
        }
    }
}
