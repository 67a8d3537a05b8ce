/*
 * Shows track info for one item without fetched metadata. It removes dialog 3, clears the pending
 * task and item, fills in the title and description, blanks the other fields, resets the scroll
 * and shows dialog 2.
 */
package com.JalroVik;

final class ItemInfoRunnable56
    implements Runnable {
  ItemInfoRunnable56(Audio160056 audio160056, AudioItem audioitem) {
    activity = audio160056;
    item = audioitem;
  }

  @Override
  public final void run() {
    activity.removeDialog(3);
    activity.trackInfoTask = null;
    activity.gettingTrackInfoItem = null;
    activity.trackInfoTitle = item.getTitle();
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(2);
  }

  final Audio160056 activity;
  final AudioItem item;
}
