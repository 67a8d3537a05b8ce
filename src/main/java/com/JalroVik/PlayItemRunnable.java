package com.JalroVik;

/**
 * Applies loaded stream info for an item on the UI thread, then reopens the info dialog.
 */
final class PlayItemRunnable implements Runnable {
    final AudioItem item;
    final StreamInfo result;
    final Audio160077 audio;
    
    PlayItemRunnable(final Audio160077 audio,
            final AudioItem item,
            final StreamInfo result)
    {
        this.audio = audio;
        this.item = item;
        this.result = result;
    }
    
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        
        // The stream info is applied before the scroll is reset and the dialog shown, so dialog 2
        // sees the new values.
        this.audio.fillTrackInfo(this.item, this.result);
        this.audio.infoScrollY = 0;
        
        this.audio.showingTrackInfo = true;
        this.audio.showDialog(2);
    }
}
