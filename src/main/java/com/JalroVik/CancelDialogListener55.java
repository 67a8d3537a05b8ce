/*
 * When the dialog is cancelled, calls cancel(true) on the activity's infoLoader, clears it and
 * gettingTrackInfoItem, and removes dialog 3; with no loader set, cancelling does nothing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelDialogListener55
    implements android.content.DialogInterface.OnCancelListener {
  CancelDialogListener55(Audio160055 audio160055) {
    activity = audio160055;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    if (activity.infoLoader != null) {
      activity.infoLoader.cancel(true);
      activity.gettingTrackInfoItem = null;
      activity.infoLoader = null;
      activity.removeDialog(3);
    }
  }

  final Audio160055 activity;
}
