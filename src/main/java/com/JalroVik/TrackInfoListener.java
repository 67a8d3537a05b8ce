/*
 * Receives TrackMetadata for an item, fills the Audio160071 activity's track info fields, and then
 * shows dialog 2. Dialog 3 and the pending item are cleared first. The title and description
 * always come from the item, while artist, album and year come from the metadata.
 */
package com.JalroVik;

/**
 * Listener for handling metadata updates.
 */
final class TrackInfoListener implements TrackInfoListener3
{
    final Audio160071 audio;
    final AudioItem item;

    TrackInfoListener(Audio160071 activity, AudioItem audioItem)
    {
        audio = activity;
        item = audioItem;
    }

    @Override
    public void onTrackInfo(TrackMetadata result)
    {
        audio.removeDialog(3);
        Audio160071.clearPendingItem(audio);

        audio.trackInfoTitle = item.getTitle();
        // A null result sets artist, album and year to empty strings rather than null.
        if (result != null)
        {
            audio.trackInfoArtist = result.getArtist();
            audio.trackInfoAlbum = result.getAlbum();
            audio.trackInfoYear = result.getYear();
        }
        else
        {
            audio.trackInfoArtist = "";
            audio.trackInfoAlbum = "";
            audio.trackInfoYear = "";
        }

        audio.trackInfoShoutcast = "";
        audio.trackInfoDescription = item.getDescription();

        Audio160071.resetTrackInfoScroll(audio);

        audio.showingTrackInfo = true;

        Audio160071.clearTrackInfoTask(audio);
        audio.showDialog(2);
    }
}
