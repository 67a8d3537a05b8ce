/*
 * Removes dialog 3, then shows a long toast with the unable_to_get_track_info text; it must run on
 * the UI thread.
 */
package com.JalroVik;

import android.widget.Toast;

final class InfoError160076 implements Runnable {
    final Audio160076 audio;
    
    InfoError160076(final Audio160076 audio) {
        this.audio = audio;
    }
    
    
    @Override
    public final void run() {
        this.audio.removeDialog(3);
        Toast.makeText(this.audio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
