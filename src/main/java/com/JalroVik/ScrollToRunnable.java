/*
 * Scrolls the given ScrollView to the vertical offset saved in trackInfoScrollY, with the
 * horizontal offset kept at zero.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollToRunnable implements Runnable {
    ScrollToRunnable(Audio160073 audio, final ScrollView scroll) {
        this.audio = audio;
        this.scroll = scroll;
    }



    @Override
    public final void run() {
        scroll.scrollTo(0, audio.trackInfoScrollY);
    }


    final Audio160073 audio;
    final ScrollView scroll;
}
