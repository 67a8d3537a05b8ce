package com.JalroVik;

final class BlinkIndicatorRunnable implements Runnable
{
    final Audio160059 activity;
    
    BlinkIndicatorRunnable(Audio160059 activity) {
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
            // Flips timeShown: true becomes false and false becomes true.
            boolean timeShown = b;
            if (!this.activity.timeShown) {
                timeShown = true;
            }
            this.activity.timeShown = timeShown;
        }
    }
}
