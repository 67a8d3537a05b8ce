package com.JalroVik;

import android.view.View;

// Toggles the visibility of the current time display
final class BlinkRunnableV22 implements Runnable {
    BlinkRunnableV22(Audio160074 audio) {
        this.audio = audio;
    }



    /**
     * timeShown serves as the blink phase: true shows the view, and it then flips. Nothing
     * happens while the view is null.
     */
    @Override
    public final void run() {
        if (audio.currentTimeView != null) {
            if (audio.timeShown)
                audio.currentTimeView.setVisibility(View.VISIBLE);
            else
                audio.currentTimeView.setVisibility(View.INVISIBLE);

            audio.timeShown = !audio.timeShown;
        }
    }


    final Audio160074 audio;
}
