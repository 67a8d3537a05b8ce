package com.JalroVik;

import android.view.View;

// Toggles the visibility of the current time view so that it blinks.

final class ProgressBlinkTask implements Runnable {

    ProgressBlinkTask(Audio160051 activity) {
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

    final Audio160051 audio;
}
