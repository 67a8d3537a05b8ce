/*
 * Clears the screen's showingTrackInfo flag when any dialog button is clicked, whichever button it
 * was.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogClick160076 implements DialogInterface.OnClickListener {
    final Audio160076 audio;
    
    DialogClick160076(final Audio160076 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        this.audio.showingTrackInfo = false;
    }
}
