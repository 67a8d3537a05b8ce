/*
 * Toggles the audio screen's current-time view each run: it is shown when timeShown is set and
 * hidden otherwise, then timeShown flips. Nothing happens while the view is null.
 */
package com.JalroVik;

import android.view.View;

final class BlinkRunnable8 implements Runnable {
    final Audio160077 audio;
    
    BlinkRunnable8(final Audio160077 audio) {
        this.audio = audio;
    }

    
    @Override
    public final void run() {
        if (this.audio.timeCurrentView != null) {
            if (this.audio.timeShown) {
                this.audio.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.audio.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            
            this.audio.timeShown = !this.audio.timeShown;
        }
    }
}
