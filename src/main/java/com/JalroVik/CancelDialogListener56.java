/*
 * Cancelling the dialog calls cancel(true) on the activity's trackInfoTask, clears that task and
 * gettingTrackInfoItem, and removes dialog 3; if no task is set, nothing happens.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelDialogListener56
    implements android.content.DialogInterface.OnCancelListener {
  CancelDialogListener56(Audio160056 audio160056) {
    activity = audio160056;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    if (activity.trackInfoTask != null) {
      activity.trackInfoTask.cancel(true);
      activity.gettingTrackInfoItem = null;
      activity.trackInfoTask = null;
      activity.removeDialog(3);
    }
  }

  final Audio160056 activity;
}
