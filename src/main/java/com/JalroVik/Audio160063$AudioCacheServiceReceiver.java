package com.JalroVik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A {@link BroadcastReceiver} to receive communications from an {@link
 * AudioCacheService}.
 */
public class Audio160063$AudioCacheServiceReceiver extends BroadcastReceiver {
    /*
     * (non-Javadoc)
     * @see
     * android.content.BroadcastReceiver#onReceive(android.content.Context,
     * android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive only reads the activity reference and takes no action for any intent it
        // receives.
        Audio160063 activity = this.activity;
    }

    /**
     * A reference to the caller of the {@link BroadcastReceiver}.
     */
    Audio160063 activity;

}
