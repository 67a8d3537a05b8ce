/*
 * Runs when the loading dialog is cancelled: it stops the info loader with interruption, clears
 * the loader and pending item references, and removes dialog 3. If no loader is running, it does
 * nothing.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class CancelLoadListener implements android.content.DialogInterface.OnCancelListener
{
    final Audio160058 activity;
    
    CancelLoadListener(Audio160058 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.infoLoader != null) {
            this.activity.infoLoader.cancel(true);
            this.activity.infoLoader = null;
            this.activity.pendingItem = null;
            this.activity.removeDialog(3);
        }
    }
}
