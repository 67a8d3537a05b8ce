/*
 * Shows info dialog 2 for an item that has no fetched metadata. It removes the loading dialog and
 * clears the loader and pending item first. Title and description come from the item, the metadata
 * fields are emptied, and the scroll offset is reset to the top.
 */
package com.JalroVik;

final class TrackInfoRunnable2 implements Runnable
{
    final AudioItem item;
    final Audio160059 activity;
    
    TrackInfoRunnable2(Audio160059 activity, AudioItem item) {
        super();
        this.activity = activity;
        this.item = item;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        this.activity.trackInfoLoader = null;
        this.activity.pendingTrackItem = null;
        this.activity.trackInfoTitle = this.item.getTitle();
        this.activity.trackInfoArtist = "";
        this.activity.trackInfoAlbum = "";
        this.activity.trackInfoYear = "";
        this.activity.trackInfoShoutcast = "";
        this.activity.trackInfoDescription = this.item.getDescription();
        this.activity.trackInfoScrollY = 0;
        this.activity.showingTrackInfo = true;
        this.activity.showDialog(2);
    }
}
