/*
 * Removes dialog 3 and shows the unable_to_get_track_info string as a toast; duration 1 is
 * Toast.LENGTH_LONG.
 */
package com.JalroVik;

import android.widget.Toast;

final class TrackInfoErrorRunnable56
    implements Runnable {
  TrackInfoErrorRunnable56(Audio160056 audio160056) {
    activity = audio160056;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    Toast.makeText(activity, R.string.unable_to_get_track_info, 1).show();
  }

  final Audio160056 activity;
}
