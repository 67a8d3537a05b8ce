/*
 * Clicking the dialog button it is attached to resets showingTrackInfo, so the activity no longer
 * counts the track info dialog as open.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ResetFlagOnOkListener implements android.content.DialogInterface.OnClickListener
{
    final Audio160059 activity;
    
    ResetFlagOnOkListener(Audio160059 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
