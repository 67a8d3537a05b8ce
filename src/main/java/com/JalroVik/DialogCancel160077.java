/*
 * Clears the screen's showingTrackInfo flag when its dialog is cancelled, for example with the
 * back key.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class DialogCancel160077 implements DialogInterface.OnCancelListener {
    final Audio160077 audio;
    
    DialogCancel160077(final Audio160077 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void onCancel(final DialogInterface dialog) {
        this.audio.showingTrackInfo = false;
    }
}
