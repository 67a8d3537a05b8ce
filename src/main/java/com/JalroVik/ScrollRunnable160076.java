/*
 * Scrolls the given ScrollView to x 0 and the screen's infoScrollY. The offset is read when the
 * runnable runs, not when it is built.
 */
package com.JalroVik;

import android.widget.ScrollView;

final class ScrollRunnable160076 implements Runnable {
    final Audio160076 audio;
    final ScrollView scrollView;
    
    ScrollRunnable160076(final Audio160076 audio,
            final ScrollView scrollView)
    {
        this.audio = audio;
        this.scrollView = scrollView;
    }
    
    
    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.audio.infoScrollY);
    }
}
