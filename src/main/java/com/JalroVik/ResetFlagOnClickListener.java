/*
 * A button click on the dialog it serves clears showingTrackInfo, so the activity stops treating
 * track info as on screen.
 */
package com.JalroVik;

import android.content.DialogInterface;

final class ResetFlagOnClickListener implements android.content.DialogInterface.OnClickListener
{
    final Audio160058 activity;
    
    ResetFlagOnClickListener(Audio160058 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.activity.showingTrackInfo = false;
    }
}
