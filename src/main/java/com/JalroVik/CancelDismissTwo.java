/*
 * Clears Audio160075's showingTrackInfo flag when the dialog it listens to is cancelled, so track
 * info is no longer marked as shown.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelDismissTwo implements DialogInterface.OnCancelListener {
    final Audio160075 activity;

    CancelDismissTwo(final Audio160075 audio160075) {
        this.activity = audio160075;
    }

    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
