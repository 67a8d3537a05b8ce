/*
 * Clears showingTrackInfo when its dialog is cancelled, undoing the true that the track info
 * runnables and callback set.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ResetFlagCancelListener56
    implements android.content.DialogInterface.OnCancelListener {
  ResetFlagCancelListener56(Audio160056 audio160056) {
    activity = audio160056;
  }

  @Override
  public final void onCancel(DialogInterface dialoginterface) {
    activity.showingTrackInfo = false;
  }

  final Audio160056 activity;
}
