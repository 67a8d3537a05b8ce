/*
 * Shows fetched metadata for one item. It removes dialog 3, clears trackInfoTask and
 * gettingTrackInfoItem, fills the activity's trackInfo fields from the item and the metadata,
 * resets the scroll, and shows dialog 2.
 */
package com.JalroVik;

final class ItemInfoCallback56
    implements TrackInfoListener3 {
  ItemInfoCallback56(Audio160056 audio160056, AudioItem audioitem) {
    activity = audio160056;
    item = audioitem;
  }

  @Override
  public final void onTrackInfo(TrackMetadata trackmetadata) {
    activity.removeDialog(3);
    activity.trackInfoTask = null;
    activity.trackInfoTitle = item.getTitle();
    if (trackmetadata != null) {
      activity.trackInfoArtist = trackmetadata.getArtist();
      activity.trackInfoAlbum = trackmetadata.getAlbum();
      activity.trackInfoYear = trackmetadata.getYear();
    } else {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.getDescription();
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.gettingTrackInfoItem = null;
    activity.showDialog(2);
  }

  final Audio160056 activity;
  final AudioItem item;
}
