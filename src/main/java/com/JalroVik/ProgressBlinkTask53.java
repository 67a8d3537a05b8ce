package com.JalroVik;

import android.view.View;

// Toggles the visibility of the current time view so that it blinks.

final class ProgressBlinkTask53 implements Runnable {

    ProgressBlinkTask53(Audio160053 activity) {
        audio = activity;
    }

    @Override
    public final void run() {
        if (audio.timeCurrent != null) {
            // timeShown serves as the blink phase. Each run flips it once, so blinking needs
            // repeated runs.
            if (audio.timeShown)
                audio.timeCurrent.setVisibility(View.VISIBLE);
            else
                audio.timeCurrent.setVisibility(View.INVISIBLE);
            audio.timeShown = !audio.timeShown;
        }
    }

    final Audio160053 audio;
}
