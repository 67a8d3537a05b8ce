package com.JalroVik;

final class BlinkIndicatorAltRunnable implements Runnable
{
    final Audio160060 activity;
    
    BlinkIndicatorAltRunnable(Audio160060 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        final boolean b = false;
        if (this.activity.timeCurrentView != null) {
            // Toggles the label's visibility on each run so it blinks
            if (this.activity.timeShown) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the label's space so the
                // layout does not shift.
                this.activity.timeCurrentView.setVisibility(0);
            }
            else {
                this.activity.timeCurrentView.setVisibility(4);
            }
            // Flips startupPending: true becomes false and false becomes true.
            boolean startupPending = b;
            if (!this.activity.timeShown) {
                startupPending = true;
            }
            this.activity.timeShown = startupPending;
        }
    }
}
