/*
 * Fills the Audio160072 activity's track info from the item alone and shows dialog 2. Dialog 3,
 * the pending item and the track info task are cleared first; the title and description come from
 * the item, and artist, album, year and shoutcast are emptied.
 */
package com.JalroVik;

/**
 * Worker runnable for updating our track info dialog using a quick item description.
 */
final class TrackInfoUpdaterV2 implements Runnable
{
    final Audio160072 audio;
    final AudioItem item;

    TrackInfoUpdaterV2(Audio160072 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    public void run()
    {
        audio.removeDialog(3);
        Audio160072.clearPendingItem(audio);
        Audio160072.clearTrackInfoTask(audio);

        audio.trackInfoTitle = item.getTitle();
        audio.trackInfoArtist = "";
        audio.trackInfoAlbum = "";
        audio.trackInfoYear = "";
        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio160072.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;
        audio.showDialog(2);
    }
}
