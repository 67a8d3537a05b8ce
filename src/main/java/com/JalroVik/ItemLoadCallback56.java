/*
 * Passes a loaded StreamInfo for its item to the activity's applyTrackInfo.
 */
package com.JalroVik;

final class ItemLoadCallback56
    implements TrackLoadListener {
  ItemLoadCallback56(Audio160056 audio160056, AudioItem audioitem) {
    activity = audio160056;
    item = audioitem;
  }

  @Override
  public final void onTrackLoaded(StreamInfo streaminfo) {
    activity.applyTrackInfo(item, streaminfo);
  }

  @Override
  public final void onError(String s, int i) {
    String message = "onError: " + i + " for: " + s;
    // Only codes -3 and -1 store s in the activity's lastHtml; any other code is ignored.
    switch (i) {
      case -3:
      case -1:
        activity.lastHtml = s;
        break;
      default:
        break;
    }
  }

  final Audio160056 activity;
  final AudioItem item;
}
