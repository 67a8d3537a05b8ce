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
        
        // The stream info is applied before the dialog is reset and shown, so dialog 2 sees the
        // new values.
        Audio160077.applyStreamInfo(this.audio, this.item, this.result);
        Audio160077.resetInfoDialog(this.audio);
        
        this.audio.infoDialogShown = true;
        this.audio.showDialog(2);
        // Track info is requested only after dialog 2 is up.
        Audio160077.requestTrackInfo(this.audio, this.item.getSource());
    }
}
