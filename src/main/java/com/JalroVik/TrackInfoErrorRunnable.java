/*
 * Removes the loading dialog and shows a long toast saying track info could not be fetched.
 */
package com.JalroVik;

import android.widget.Toast;

final class TrackInfoErrorRunnable implements Runnable
{
    final Audio160059 activity;
    
    TrackInfoErrorRunnable(Audio160059 activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.removeDialog(3);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, 1).show();
    }
}
