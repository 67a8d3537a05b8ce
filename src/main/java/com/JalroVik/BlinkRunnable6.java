package com.JalroVik;

import android.view.View;

// toggles the visibility of the current time view
final class BlinkRunnable6 implements Runnable
{
    final Audio160072 audio;

    BlinkRunnable6(Audio160072 activity)
    {
        audio = activity;
    }

    /**
     * Each run flips timeShown and uses it as the blink phase: true shows the time, false hides
     * it. Nothing happens before timeCurrent exists.
     */
    public void run()
    {
        if (audio.currentTimeView != null)
        {
            if (audio.timeShown)
            {
                audio.currentTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
                audio.currentTimeView.setVisibility(View.INVISIBLE);
            }

            audio.timeShown = !audio.timeShown;
        }
    }
}
