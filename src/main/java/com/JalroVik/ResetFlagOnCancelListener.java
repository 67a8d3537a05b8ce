/*
 * When the dialog it is attached to is cancelled, clears showingTrackInfo so the activity no
 * longer treats the track info as shown.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ResetFlagOnCancelListener implements android.content.DialogInterface.OnCancelListener
{
    final Audio160059 activity;
    
    ResetFlagOnCancelListener(Audio160059 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        this.activity.showingTrackInfo = false;
    }
}
