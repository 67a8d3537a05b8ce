/*
 * Clears the screen's showingTrackInfo flag when its dialog is cancelled, for example with the
 * back key.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancel160076 implements DialogInterface.OnCancelListener {
    final Audio160076 audio;
    
    DialogCancel160076(final Audio160076 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
