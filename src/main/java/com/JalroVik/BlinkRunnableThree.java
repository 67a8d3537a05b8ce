package com.JalroVik;

final class BlinkRunnableThree implements Runnable {
    final Audio160076 activity;

    BlinkRunnableThree(final Audio160076 audio160076) {
        this.activity = audio160076;
    }

    @Override
    public final void run() {
        // With no view the blink phase is not advanced.
        if (this.activity.timeCurrentView != null) {
            if (this.activity.timeShown) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE; each run flips once.
                this.activity.timeCurrentView.setVisibility(0);
            }
            else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            this.activity.timeShown = !this.activity.timeShown;
        }
    }
}
