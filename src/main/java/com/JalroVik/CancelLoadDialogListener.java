/*
 * Runs when the track info loading dialog is cancelled: it cancels the running loader with
 * interruption, forgets the pending item and the loader, and removes dialog 3. If no loader is
 * set, nothing happens.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelLoadDialogListener implements android.content.DialogInterface.OnCancelListener
{
    final Audio160059 activity;
    
    CancelLoadDialogListener(Audio160059 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.trackInfoLoader != null) {
            this.activity.trackInfoLoader.cancel(true);
            this.activity.pendingTrackItem = null;
            this.activity.trackInfoLoader = null;
            this.activity.removeDialog(3);
        }
    }
}
