/*
 * On any click it receives, whatever the index i, clears showingTrackInfo, just as the cancel
 * listener does.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ResetFlagClickListener56
    implements android.content.DialogInterface.OnClickListener {
  ResetFlagClickListener56(Audio160056 audio160056) {
    activity = audio160056;
  }

  @Override
  public final void onClick(DialogInterface dialoginterface, int i) {
    activity.showingTrackInfo = false;
  }

  final Audio160056 activity;
}
