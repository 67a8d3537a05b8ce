/*
 * Fills the Audio160071 activity's track info from the item alone and shows dialog 2. Dialog 3,
 * the pending item and the track info task are cleared first; the title and description come from
 * the item, and artist, album, year and shoutcast are emptied.
 */
package com.JalroVik;

/**
 * Worker runnable for updating our track info dialog using a quick item description.
 */
final class TrackInfoUpdater implements Runnable
{
    final Audio160071 audio;
    final AudioItem item;

    TrackInfoUpdater(Audio160071 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    public void run()
    {
        audio.removeDialog(3);
        Audio160071.clearPendingItem(audio);
        Audio160071.clearTrackInfoTask(audio);

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio160071.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
