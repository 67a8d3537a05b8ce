package com.JalroVik;

import android.content.DialogInterface;

/**
 * Handler for dismiss button clicked.
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

    final Audio160067 activity;

    DismissClickListener(Audio160067 activity) {
        this.activity = activity;
    }

    /**
     * Acts the same for any button, since which is ignored.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // clear the changed details flag
        activity.showingTrackInfo = false;
    }

}
