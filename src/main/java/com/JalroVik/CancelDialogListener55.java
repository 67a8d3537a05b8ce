package com.JalroVik;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the running track-info task and closes dialog 3.
 */
final class CancelDialogListener55
    implements android.content.DialogInterface.OnCancelListener {
  CancelDialogListener55(Audio160055 audio160055) {
    activity = audio160055;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    // With no task started there is nothing to stop, so the dialog is left alone.
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      Audio160055.access$5300(activity);
      Audio160055.access$5000(activity);
      activity.removeDialog(3);
    }
  }

  final Audio160055 activity;
}
