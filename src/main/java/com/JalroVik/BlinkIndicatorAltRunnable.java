package com.JalroVik;

import android.view.View;

final class BlinkIndicatorAltRunnable implements Runnable
{
    final Audio160060 activity;
    
    BlinkIndicatorAltRunnable(Audio160060 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        if (this.activity.timeCurrentView != null) {
            // Toggles the label's visibility on each run so it blinks
            if (this.activity.timeShown) {
                // INVISIBLE keeps the label's space so the layout does not shift.
                this.activity.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                this.activity.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            // Flips timeShown: true becomes false and false becomes true.
            this.activity.timeShown = !this.activity.timeShown;
        }
    }
}
