/*
 * Receives the stream load result for one item. On success the item and its StreamInfo go to the
 * screen's postTrackInfo. On error the info string is kept in lastBadHtml.
 */
package com.JalroVik;

final class ItemCallback160077 implements TrackLoadListener {
    final AudioItem item;
    final Audio160077 audio;
    
    ItemCallback160077(final Audio160077 audio,
            final AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }
    

    @Override
    public final void onTrackLoaded(final StreamInfo result) {
		this.audio.postTrackInfo(this.item, result);
	}
    
    
    @Override
    public final void onError(final String info, final int reason) {
        final String format = "onError: %d for: %s";
        
        Object[] args = new Object[2];
        
        args[0] = reason;
        args[1] = info;
        
        String string = String.format(format, args);
        
        // Only reasons -3 and -1 store the info string; any other code leaves lastBadHtml as it
        // was.
        switch (reason) {
        case -3: {
			this.audio.lastBadHtml = info;
            
            break;
        }

        case -1: {
			this.audio.lastBadHtml = info;
            
            break;
        }
        }
    }
}
